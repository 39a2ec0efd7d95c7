package com.dalvivex.sdk.platform.callback;

/** Result of showing the store's promotional message. */
public interface PromotionalMessageCallback {
    void navigateToStore();

    void noActionNeeded();

    void onError(String msg);
}
