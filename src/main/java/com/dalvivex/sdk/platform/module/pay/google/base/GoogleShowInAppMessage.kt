/*
 * Asks the billing client to show in-app messages of one category over an activity and reports the
 * results on messageResponse. If the show request fails straight away, an error with the response
 * code is emitted. Otherwise the result arrives later through onInAppMessageResponse, and its code
 * is passed on with onNext.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import rx.subjects.PublishSubject

/**
 * 显示相关InApp内容，结果走 onInAppMessageResponse 回调
 */
class GoogleShowInAppMessage(val inAppMessageCategoryId: Int) : InAppMessageResponseListener {

    val messageResponse: PublishSubject<Int> = PublishSubject.create()


    fun showInAppMessages(activity: Activity, billingClient: BillingClient) {
        val inAppMessageParams = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(inAppMessageCategoryId)
            .build()
        // 显示InAppMessages
        val result = billingClient.showInAppMessages(activity, inAppMessageParams, this)
        val responseCode = result.responseCode
        val debugMessage = result.debugMessage
        LogUtils.d("onInAppMessageResponse responseCode: $responseCode, debugMessage: $debugMessage")
        // Only an immediate failure ends the subject; an OK start leaves it open for the callback.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            messageResponse.onError(OSException(responseCode, "showInAppMessages failed | $debugMessage"))
        }
    }

    override fun onInAppMessageResponse(result: InAppMessageResult) {
        val responseCode = result.responseCode
        LogUtils.d("onInAppMessageResponse responseCode: $responseCode, purchaseToken: ${result.purchaseToken}")
        // Each callback result is forwarded and the subject is never completed.
        messageResponse.onNext(responseCode)
    }

}
