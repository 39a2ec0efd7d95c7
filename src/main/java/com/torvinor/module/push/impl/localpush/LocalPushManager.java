package com.torvinor.module.push.impl.localpush;

import android.content.Context;

import com.torvinor.module.push.impl.localpush.internal.LocalAlarmManager;
import com.torvinor.module.push.impl.localpush.internal.MessageEntity;
import com.torvinor.openapi.ComboApplication;

/**
 * Schedules, removes and clears local notifications through alarms, and holds the callback that
 * tells the game about them.
 */
public class LocalPushManager {

    /** What happens to local notifications; each String is a MessageEntity's JSON. */
    public interface LocalPushCallback {
        void onReceiveForwardTime(String json);

        void onReceiveForwardApp(String json);

        void onReceiveBackApp(String json);

        void onClearSuccess();

        void onClearFailed(String msg);
    }

    private static final LocalPushManager instance = new LocalPushManager();
    private LocalPushCallback callback;

    public static LocalPushManager getInstance() {
        return instance;
    }

    public void init(Context context, LocalPushCallback callback) {
        LocalAlarmManager.getInstance(context);
        this.callback = callback;
    }

    public LocalPushCallback getCallback() {
        return callback;
    }

    /** time is when the notification shows, in epoch milliseconds. */
    public void add(long id, String title, String content, long time, String soundName, String ext,
                    String smallIconPath, String largeIconPath) {
        MessageEntity entity = new MessageEntity(id, title, content, time, soundName, ext, smallIconPath, largeIconPath);
        alarms().startAlarm(entity);
    }

    public void delete(long id) {
        alarms().cancelAlarmByEntity(id);
        alarms().delIds(id);
    }

    public void clear() {
        alarms().deleteAllAlarm();
    }

    private LocalAlarmManager alarms() {
        return LocalAlarmManager.getInstance(ComboApplication.getContext());
    }
}
