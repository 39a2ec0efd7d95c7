package com.dalvivex.sdk.platform.common.mvp

import com.landaren.combo.plugin.ui.IUILifecycle
import rx.subscriptions.CompositeSubscription

/** The presenter of a replaceable UI event: lives from the event's show to its close. */
open class BaseInterfacePresenter<M>(@JvmField val mModel: M) : IUILifecycle {
    @JvmField
    val compositeSubscription = CompositeSubscription()

    override fun onCreate() {}

    /** Drops the requests still running; the presenter may be shown again. */
    override fun onDestroy() {
        compositeSubscription.clear()
    }
}
