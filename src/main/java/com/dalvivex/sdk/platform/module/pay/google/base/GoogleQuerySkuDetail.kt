/*
 * Builds a SKU details query from a product type code and either one product id or a list of ids,
 * sends it through a BillingClient, and reports the outcome on the skuWithSkuDetails subject.
 * Subscribe before calling querySkuDetails, because a PublishSubject only delivers events that
 * arrive after subscription. The result comes back through onSkuDetailsResponse, which emits
 * either a map from sku to its details or an error. Any onError ends the subject, so later events
 * from the same instance are not delivered.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools
import rx.subjects.PublishSubject

/**
 * 获取SkuDetail
 */
class GoogleQuerySkuDetail(val productType: String) : SkuDetailsResponseListener {

    /**
     * Used only when productList is null; it is then wrapped in a one-element list for the query.
     */
    var productId: String? = null

    var productList: List<String>? = null

    val skuWithSkuDetails: PublishSubject<Map<String, SkuDetails>> = PublishSubject.create()

    constructor(productId: String?, productType: String) : this(productType) {
        this.productId = productId
    }

    constructor(productList: List<String>?, productType: String) : this(productType) {
        this.productList = productList
    }

    fun querySkuDetails(billingClient: BillingClient) {
        LogUtils.d("querySkuDetails type $productType sku $productId skuList $productList")
        // Type codes "0" and "1" both map to INAPP, "2" maps to SUBS, and any other value gives an
        // empty type string.
        val skuType = when {
            TextUtils.equals(productType, "2") -> { // 订阅
                BillingClient.SkuType.SUBS
            }

            TextUtils.equals(productType, "0") -> {
                BillingClient.SkuType.INAPP
            }

            TextUtils.equals(productType, "1") -> {
                BillingClient.SkuType.INAPP // INAPP
            }

            else -> {
                ""
            }
        }
        // Example: if productList is null and productId is "abc", the query asks for
        // listOf("abc").
        val params = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(productList ?: listOf(productId))
            .build()

        // The error is emitted at once and the async query is never started, so
        // onSkuDetailsResponse does not run.
        if (!billingClient.isReady) {
            LogUtils.i("querySkuDetailsAsync type $productType sku$productId skuList $productList : billingClient is not ready")
            skuWithSkuDetails.onError(OSException("Querying skuDetails failed | ${OSTools.getString("google service unavailable")}"))
            return
        }
        billingClient.querySkuDetailsAsync(params, this)
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        val errMsg = OSTools.getString("cant_query_product_Info")
        val error = OSException("Querying skuDetails failed | $errMsg")

        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onSkuDetailsResponse type $productType sku$productId $productList : $responseCode $debugMessage")

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                //没有商品信息的话，应该认为是失败的
                if (skuDetailsList.isNullOrEmpty()) {
                    LogUtils.w("onSkuDetailsResponse type $productType sku$productId $productList : null SkuDetails list")
                    val err = "Querying skuDetails failed | empty SkuDetails list"
                    skuWithSkuDetails.onError(OSException(err))
                } else {
                    // This local map hides the field of the same name, which is why the emit below
                    // goes through this.
                    val skuWithSkuDetails = mutableMapOf<String, SkuDetails>()
                    for (skuDetails in skuDetailsList) {
                        val sku = skuDetails.sku
                        // If two entries share a sku, the later one overwrites the earlier one.
                        skuWithSkuDetails[sku] = skuDetails
                    }
                    this.skuWithSkuDetails.onNext(skuWithSkuDetails)
                }
            }
            else -> {
                // The billing response code is carried in the exception so callers can tell
                // failure kinds apart.
                skuWithSkuDetails.onError(OSException(responseCode, "Querying skuDetails failed | $debugMessage"))
            }
        }
    }
}
