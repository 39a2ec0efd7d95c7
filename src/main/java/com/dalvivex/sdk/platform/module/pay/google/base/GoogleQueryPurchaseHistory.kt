/*
 * Fetches the purchase history of one SKU type from Google Play and delivers it through
 * historyPurchases. queryPurchasesOnline checks readiness and hands this object to
 * queryPurchaseHistoryAsync, and onPurchaseHistoryResponse maps the result to a list or an error.
 * Subscribers must be attached before the call, since the not-ready error is emitted
 * synchronously.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

import rx.subjects.PublishSubject

class GoogleQueryPurchaseHistory(
        private val skuType: String
) : PurchaseHistoryResponseListener {

    /**
     * Any error terminates this subject, so after a failure this instance emits nothing more.
     */
    val historyPurchases: PublishSubject<MutableList<PurchaseHistoryRecord>> = PublishSubject.create()

    fun queryPurchasesOnline(billingClient: BillingClient) {
        if (!billingClient.isReady) {
            LogUtils.i("queryPurchaseHistoryAsync $skuType: billingClient is not ready")
            historyPurchases.onError(
                    OSException(OSTools.getString("google service unavailable"))
            )
            return
        }
        billingClient.queryPurchaseHistoryAsync(skuType, this)
    }

    override fun onPurchaseHistoryResponse(
            billingResult: BillingResult,
            purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?
    ) {
        // Built on every response but emitted only when the list is null or empty.
        val error = OSException(OSTools.getString("cant query purchase"))
        val responseCode = billingResult.responseCode
        LogUtils.d("onPurchaseHistoryResponse $skuType: $responseCode ${billingResult.debugMessage}")
        when {
            responseCode != BillingResponseCode.OK -> {
                // This error carries the response code with the bare debug message, without the
                // prefix used by the other classes.
                historyPurchases.onError(
                        OSException(
                                responseCode,
                                billingResult.debugMessage
                        )
                )
            }
            // A null list and an empty list are treated alike, both ending the stream with the
            // localized message.
            purchaseHistoryRecordList.isNullOrEmpty() -> {
                LogUtils.d("onPurchaseHistoryResponse $skuType: null purchaseHistoryRecordList")
                historyPurchases.onError(error)
            }
            else -> {
                historyPurchases.onNext(purchaseHistoryRecordList)
            }
        }
    }

}
