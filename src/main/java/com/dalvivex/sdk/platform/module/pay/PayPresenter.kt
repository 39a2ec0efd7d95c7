/*
 * Starts the given pay client's flow on the current activity, handing it the PayModel that the
 * base presenter holds as mModel.
 */
package com.dalvivex.sdk.platform.module.pay

import com.torvinor.openapi.ComboApplication
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient

class PayPresenter(activity: PayActivity) : BaseMvpPresenter<PayActivity, PayModel>(activity, PayModel()) {

    fun pay(payClient: AbstractPayClient) {
        payClient.startPayFlow(ComboApplication.getCurrentActivity(), mModel)
    }
}
