package com.dalvivex.sdk.platform.config;

import org.json.JSONObject;

/** A screen waiting for the captcha (GeeManager): it gives the challenge and takes the result. */
public interface GeeSubscriber {
    JSONObject getGeeKey();

    void onSuccess(String result);
}
