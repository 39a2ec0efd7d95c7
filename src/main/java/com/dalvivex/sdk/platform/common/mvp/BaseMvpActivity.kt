/*
 * A page base that creates its presenter in either constructor through getPresenter and, when the
 * page is destroyed, clears the presenter's running requests if it is a BaseMvpPresenter.
 */
package com.dalvivex.sdk.platform.common.mvp

import android.content.Intent
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.module.BaseActivity

/** A page with a presenter, made by getPresenter while the page is built. */
abstract class BaseMvpActivity<P> : BaseActivity {
    @JvmField
    val mPresenter: P

    constructor(sdkActivity: SdkActivity) : super(sdkActivity) {
        // getPresenter runs inside the base constructor, before a subclass's own property
        // initializers, so it must not read them.
        mPresenter = getPresenter()
    }

    constructor(sdkActivity: SdkActivity, intent: Intent?) : super(sdkActivity, intent) {
        mPresenter = getPresenter()
    }

    abstract fun getPresenter(): P

    override fun onDestroy() {
        super.onDestroy()
        (mPresenter as? BaseMvpPresenter<*, *>)?.onDestroy()
    }
}
