/*
 * Stand-in for the captcha service's SDK (not on any registry). No captcha can be shown here: a
 * started flow asks for the challenge and, once given one, reports it solved with a result made
 * from the challenge, which the stand-in server's login checks after its risk check asked for it.
 */
package com.geetest.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GT3ConfigBean config;
    private boolean destroyed;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    /** Starts the flow: the listener is asked for the challenge. */
    public void startCustomFlow() {
        handler.post(() -> {
            if (!destroyed && config != null && config.listener != null) config.listener.onButtonClick();
        });
    }

    /** The challenge is set: the captcha is solved and its result reported. */
    public void getGeetest() {
        handler.post(() -> {
            if (destroyed || config == null || config.listener == null) return;
            if (config.api1Json == null) {
                config.listener.onFailed(new GT3ErrorBean("-1", "no challenge"));
                return;
            }
            String challenge = config.api1Json.optString("challenge");
            JSONObject result = new JSONObject();
            try {
                result.put("geetest_challenge", challenge);
                result.put("geetest_validate", "validate-" + challenge);
                result.put("geetest_seccode", "seccode-" + challenge);
            } catch (JSONException ignored) {
            }
            config.listener.onStatistics("{}");
            config.listener.onDialogResult(result.toString());
        });
    }

    public void showSuccessDialog() {
        if (config != null && config.listener != null) config.listener.onSuccess("");
    }

    public void showFailedDialog() {
    }

    public void changeDialogLayout() {
    }

    public void destory() {
        destroyed = true;
    }
}
