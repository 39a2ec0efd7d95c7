package com.dalvivex.sdk.platform.common.http;

import com.landaRen.support.http.SafeSubscriber;

/** A request's subscriber that shows nothing: errors go to handleOnError only. */
public abstract class NoContextSubscriber<T> extends SafeSubscriber<T> {

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        handleOnError(e);
    }

    public void handleOnError(Throwable e) {
    }
}
