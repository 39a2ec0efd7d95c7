/* Stand-in for the Facebook SDK's FacebookCallback, in Java so that callers may take results as nullable or not. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
