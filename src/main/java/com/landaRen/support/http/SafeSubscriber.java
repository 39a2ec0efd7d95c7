package com.landaRen.support.http;

import com.landaRen.support.utils.LogUtils;

import rx.Subscriber;

/** An rx Subscriber whose call() failures reach onError instead of breaking the stream. */
public abstract class SafeSubscriber<T> extends Subscriber<T> {

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        try {
            call(t);
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.w(e);
    }
}
