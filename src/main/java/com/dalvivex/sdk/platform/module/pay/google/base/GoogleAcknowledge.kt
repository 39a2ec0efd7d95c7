/*
 * Finishes a Google Play purchase by either acknowledging or consuming its token, chosen by
 * product type, and reports the outcome through one PublishSubject. ackConsume picks the path.
 * Each path builds its params, checks that the client is ready, then passes this object as the
 * callback. The response methods then turn the BillingResult into onNext or onError. Subscribe to
 * ackConsumeResponse before calling ackConsume, because a not-ready client errors synchronously
 * and a PublishSubject does not replay past emissions.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

import rx.subjects.PublishSubject

/**
 * 发起ACK和Consume
 */
class GoogleAcknowledge(
        private val productType: String?,
        private val purchaseToken: String?
) : AcknowledgePurchaseResponseListener, ConsumeResponseListener {

    /**
     * Single outcome channel for both paths: consume emits the purchase token, acknowledge emits
     * an empty string, and a failure ends the stream with an OSException, carrying the billing
     * response code when one exists.
     */
    val ackConsumeResponse: PublishSubject<String> = PublishSubject.create()

    /**
     * Called by the billing client after consumeAsync; any code other than OK, such as
     * ITEM_NOT_OWNED, becomes an error, which terminates the subject so later emissions are
     * dropped.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val responseCode = billingResult.responseCode
        LogUtils.d("onConsumeResponse: $responseCode ${billingResult.debugMessage}")
        if (responseCode != BillingResponseCode.OK) {
            ackConsumeResponse.onError(
                    OSException(
                            responseCode,
                            "Consuming order failed | ${billingResult.debugMessage}"
                    )
            )
        } else {
            ackConsumeResponse.onNext(purchaseToken)
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        LogUtils.d("onAcknowledgePurchaseResponse type $productType: $responseCode ${billingResult.debugMessage}")
        if (responseCode != BillingResponseCode.OK) {
            ackConsumeResponse.onError(
                    OSException(
                            responseCode,
                            "Acknowledging order failed | ${billingResult.debugMessage}"
                    )
            )
        } else {
            // The acknowledge callback receives no token, so success is signalled with an empty
            // string and the value alone does not identify the purchase.
            ackConsumeResponse.onNext("")
        }
    }

    /**
     * ACK and Consume purchase
     * @param billingClient billingClient
     */
    fun ackConsume(billingClient: BillingClient) {
        // A type of "0" or "2" goes to acknowledge and every other value, null included, goes to
        // consume; for example "1" is consumed.
        when (productType) {
            "0", "2" -> {
                // 非消耗型商品需要确认
                acknowledge(
                        billingClient
                )
            }
            else -> {
                // 消耗型商品无需确认
                consume(billingClient)
            }
        }
    }

    private fun consume(billingClient: BillingClient) {
        // A null token returns without emitting anything, so the subject stays open and a
        // subscriber gets neither a value nor an error.
        if (purchaseToken == null) return
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        // When the client is not ready the error is built without a response code, unlike the
        // errors produced in the callbacks.
        if (!billingClient.isReady) {
            LogUtils.i("consumeAsync type $productType: billingClient is not ready")
            ackConsumeResponse.onError(
                    OSException(
                            "Consuming order failed | ${OSTools.getString("google service unavailable")}"
                    )
            )
            return
        }
        // Passing this object as the listener routes the result to onConsumeResponse.
        billingClient.consumeAsync(
                consumeParams,
                this@GoogleAcknowledge
        )
    }

    private fun acknowledge(
            billingClient: BillingClient
    ) {
        // Same null-token and readiness rules as consume; the result arrives in
        // onAcknowledgePurchaseResponse.
        if (purchaseToken == null) return
        val acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        if (!billingClient.isReady) {
            LogUtils.i("acknowledgePurchase type $productType: billingClient is not ready")
            ackConsumeResponse.onError(
                    OSException("Acknowledging order failed | ${OSTools.getString("google service unavailable")}")
            )
            return
        }
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this@GoogleAcknowledge)
    }
}
