package com.dalvivex.sdk.platform.callback;

/** Notices the account pages send to the game while they are open. */
public interface IMiHoYoSDKNotifyCallback {
    void onAccountSwitch();

    void onOpenBind();
}
