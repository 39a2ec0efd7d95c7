package com.dalvivex.sdk.platform.callback;

/** Result of binding a guest to an account. */
public interface BindCallback {
    void onSuccess(String guestId, String aid, String token);

    void onFailed(String msg);
}
