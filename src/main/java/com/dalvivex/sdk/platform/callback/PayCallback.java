/*
 * Success carries the order id; failure, cancel and unknown carry a description.
 */
package com.dalvivex.sdk.platform.callback;

/** Result of a payment. */
public interface PayCallback {
    void onSuccess(String orderId);

    void onFailed(String desc);

    void onCancel(String desc);

    void onUnknown(String desc);
}
