/*
 * Holds one local notification as a Serializable value and renders it as JSON for the game. The id
 * is fixed at construction. The one-argument constructor leaves the text fields empty and the show
 * time at zero. toJson, which toString also uses, writes only id, title, content, time and ext, so
 * the sound name and icon paths never reach the game.
 */
package com.torvinor.module.push.impl.localpush.internal;

import com.torvinor.module.push.PushConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One local notification: its id, when it shows (epoch ms) and what it shows.
 */
public class MessageEntity implements Serializable {

    private final long id;
    private String title = "";
    private String content = "";
    private long showTime;
    private String soundName = "";
    private String ext = "";
    private String smallIconPath = "";
    private String largeIconPath = "";

    public MessageEntity(long id) {
        this.id = id;
    }

    /**
     * Arguments are stored as given, so a null passed here replaces the empty default and the
     * getter returns null.
     */
    public MessageEntity(long id, String title, String content, long showTime, String soundName, String ext,
                         String smallIconPath, String largeIconPath) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.showTime = showTime;
        this.soundName = soundName;
        this.ext = ext;
        this.smallIconPath = smallIconPath;
        this.largeIconPath = largeIconPath;
    }

    public long getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getShowTime() { return showTime; }
    public String getSoundName() { return soundName; }
    public String getExt() { return ext; }
    public String getSmallIconPath() { return smallIconPath; }
    public String getLargeIconPath() { return largeIconPath; }

    /** The fields the game receives, named as in PushConst.PushInfo. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(PushConst.PushInfo.NOTIFICATION_ID, id);
            // JSONObject.put with a null value removes the key, so a null title or content is left
            // out of the JSON.
            json.put(PushConst.PushInfo.TITLE, title);
            json.put(PushConst.PushInfo.CONTENT, content);
            json.put(PushConst.PushInfo.TIME, showTime);
            json.put(PushConst.PushInfo.EXT, ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
