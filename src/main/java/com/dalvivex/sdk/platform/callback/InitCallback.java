package com.dalvivex.sdk.platform.callback;

/** Result of the SDK's init. */
public interface InitCallback {
    void onSuccess();

    void onFailed(String desc);
}
