package com.dalvivex.sdk.platform.callback;

/** Result of deleting the current (guest) account. */
public interface UnRegisterCallback {
    void onSuccess();
}
