package com.dalvivex.sdk.platform.module.pay

import android.content.Intent
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient

/**
 * The pay screen that AbstractPayClient opens: it runs the client's pay flow, which finishes this
 * screen with its result.
 */
class PayActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<PayPresenter>(sdkActivity, intent) {

    private val payClient: AbstractPayClient? = intent.getSerializableExtra("pay") as? AbstractPayClient

    init {
        if (payClient == null) {
            mSdkActivity.finish()
        } else {
            mPresenter.pay(payClient)
        }
    }

    override fun getPresenter(): PayPresenter {
        return PayPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen before a result ends the payment as failed.
        payClient?.terminate()
    }
}
