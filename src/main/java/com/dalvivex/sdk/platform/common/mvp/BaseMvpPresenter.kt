package com.dalvivex.sdk.platform.common.mvp

import rx.subscriptions.CompositeSubscription

/** A page's presenter: holds its page and model, and the requests it runs until the page ends. */
open class BaseMvpPresenter<A, M>(@JvmField val mActivity: A, @JvmField val mModel: M) {
    @JvmField
    val compositeSubscription = CompositeSubscription()

    /** Drops the requests still running. */
    open fun onDestroy() {
        compositeSubscription.clear()
    }
}
