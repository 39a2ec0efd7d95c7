/*
 * Success carries uid, token, guest flag and country; cancel carries nothing.
 */
package com.dalvivex.sdk.platform.callback;

/** Result of a login. */
public interface LoginCallback {
    void onSuccess(String uid, String token, boolean isGuest, String country);

    void onCancel();

    void onFailed(String msg);
}
