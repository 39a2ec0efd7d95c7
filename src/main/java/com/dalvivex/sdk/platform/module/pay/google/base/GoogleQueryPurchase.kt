/*
 * Queries the purchases Google Play currently holds for one SKU type and delivers them through the
 * purchases subject. queryPurchases checks that the client is ready and registers this object as
 * the callback; onQueryPurchasesResponse then emits the list or an error. Subscribe before calling
 * queryPurchases, because the not-ready error is emitted synchronously and the subject does not
 * replay.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

import rx.subjects.PublishSubject

class GoogleQueryPurchase(
        private val skuType: String
) : PurchasesResponseListener {

    /**
     * Emits the list from each successful query; the first error terminates it, and because the
     * field is final, querying again after that needs a new instance.
     */
    val purchases: PublishSubject<MutableList<Purchase>> = PublishSubject.create()

    /**
     * 查询当前订阅信息&购买信息&ACK&消耗信息
     */
    fun queryPurchases(
            billingClient: BillingClient
    ) {
        if (!billingClient.isReady) {
            LogUtils.i("queryPurchases $skuType: billingClient is not ready")
            purchases.onError(
                    OSException("Querying purchases failed | ${OSTools.getString("google service unavailable")}")
            )
            return
        }
        // skuType is passed through unchanged as the product type of the query.
        billingClient.queryPurchasesAsync(skuType, this)
    }

    override fun onQueryPurchasesResponse(
            billingResult: BillingResult,
            purchasesList: MutableList<Purchase>
    ) {
        val responseCode = billingResult.responseCode
        LogUtils.d("onPurchasesUpdated: $responseCode ${billingResult.debugMessage}")
        if (responseCode != BillingResponseCode.OK) {
            this@GoogleQueryPurchase.purchases.onError(
                    OSException(
                            responseCode,
                            "Querying purchases failed | ${billingResult.debugMessage}"
                    )
            )
        } else if (purchasesList.isEmpty()) {
            LogUtils.i("queryPurchases $skuType: null purchase list")
            // An OK response with no purchases is reported as an error, so an account with no
            // purchases looks like a failed query, told apart only by the missing response code.
            this@GoogleQueryPurchase.purchases.onError(
                    OSException("Querying purchases failed | null purchasesList")
            )
        } else {
            LogUtils.d("processPurchases $skuType: ${purchasesList.size} purchase(s)")
            this@GoogleQueryPurchase.purchases.onNext(purchasesList)
        }
    }
}
