package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A risk check answer: the action the client must take before the checked request ("ACTION_NONE",
 * "ACTION_GEETEST"...), the check id to send with it, and the captcha's challenge when one is asked.
 */
public class RiskyCheckEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("action")
    private String action;
    @SerializedName("geetest")
    private Geetest geetest;

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public Geetest getGeetest() {
        return geetest;
    }

    /** Whether the challenge is for the captcha service this SDK uses. */
    public boolean isGee() {
        return geetest != null && geetest.success == 1;
    }

    /** The challenge as the captcha service takes it, with the check id the solved result goes with (request_id). */
    public JSONObject toGeeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("request_id", id);
            json.put("success", geetest.success);
            json.put("gt", geetest.gt);
            json.put("challenge", geetest.challenge);
            json.put("new_captcha", geetest.newCaptcha);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static class Geetest {
        @SerializedName("success")
        public int success;
        @SerializedName("gt")
        public String gt;
        @SerializedName("challenge")
        public String challenge;
        @SerializedName("new_captcha")
        public int newCaptcha;
    }
}
