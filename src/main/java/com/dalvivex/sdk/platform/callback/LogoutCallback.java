package com.dalvivex.sdk.platform.callback;

/** Result of a logout or role switch. */
public interface LogoutCallback {
    void onSuccess();

    void onFailed(String desc);
}
