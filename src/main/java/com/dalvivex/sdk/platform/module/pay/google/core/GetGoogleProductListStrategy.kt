/*
 * Fetches Google Play prices for a list of product ids and returns them to a ProductPriceCallback
 * as ProductPriceEntity objects. The flow matches the product-info lookup: check the input, query
 * through GoogleIABAgent, and retry on an empty result or an error until the configured attempt
 * count is spent. One dataMap from invoke travels through every attempt and collects their log
 * messages. The outcome is reported through onSuccess or onFailed.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.android.billingclient.api.SkuDetails
import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import com.dalvivex.sdk.platform.trace.MDKOSTracker

/**
 * Google支付，查询商品列表的实现
 *
 */
class GetGoogleProductListStrategy(private val productList: List<String>, val callback: ProductPriceCallback) : IGetProductListStrategy {
    /**
     * Product type used for validation, logging and every query; change it before invoke, since
     * each attempt reads it when it is built.
     */
    var productType = "1"

    override fun invoke() {
        MDKOSTracker.trackPay(2, 1)
        val dataMap = KibanaDataReportUtils.create()
        KibanaDataReportUtils.addData(dataMap, "productId" to productList, "productType" to productType)
        // 参数校验，不合法直接失败回调
        if (paramsCheck()) {
            getProductList(dataMap)
        } else {
            onFailure(dataMap, OSTools.getString("invalid_product_parmas"))
        }
    }

    private fun paramsCheck(): Boolean {
        return productList.isNotEmpty() && GoogleOrderUtils.checkProductTypeValid(productType)
    }

    private fun getProductList(dataMap: MutableMap<String, Any?>) {
        // 重试次数取配置值，缺失或非法时为3
        val count: Int =
            ConfigCenter.prodConfig().config["google_product_info_retry_count"]?.toString()
                ?.toIntOrNull() ?: 3
        // The configured value is the total number of attempts; a missing or non-numeric value
        // gives 3, so index runs 0, 1, 2.
        getProductListWithIndex(dataMap, count)
    }

    private fun getProductListWithIndex(dataMap: MutableMap<String, Any?>, retryCount: Int, index: Int = 0) {
        GoogleIABAgent.INSTANCE.querySkuDetails(
            GoogleQuerySkuDetail(productList, productType = productType).apply {
                // The subscriber for this attempt is attached inside apply, so it is in place
                // before querySkuDetails receives the query object.
                this.skuWithSkuDetails.subscribe(getGetProductListSubscriber(index, retryCount, dataMap))
            }
        )
    }

    private fun getGetProductListSubscriber(index: Int, retryCount: Int, dataMap: MutableMap<String, Any?>) =
        object : NoContextSubscriber<Map<String, SkuDetails>>() {

            override fun call(map: Map<String, SkuDetails>) {
                val list: java.util.ArrayList<ProductPriceEntity> = ArrayList()
                // Entries keep productList order; ids absent from the map are dropped without
                // notice, and a repeated id is added twice.
                for (s in productList) {
                    if (map.containsKey(s)) {
                        val skuDetails: SkuDetails? = map[s]
                        list.add(productPriceEntity(skuDetails))
                    }
                }
                // A list with at least one entry counts as success, even if some requested ids
                // were missing.
                if (list.isEmpty()) {
                    checkIfFailure(
                        index, retryCount, dataMap,
                        "empty product list"
                    )
                } else {
                    onSuccess(
                        list, dataMap,
                        "Getting product list succeed(retry $index)"
                    )
                }
            }

            override fun handleOnError(throwable: Throwable) {
                KibanaDataReportUtils.handleThrowable(
                    dataMap, throwable,
                    "Getting product list failed(retry $index) | "
                )
                // When the throwable has no message, a localized fallback is passed on instead.
                val message = throwable.message ?: OSTools.getString("cant_query_product_Info")
                checkIfFailure(
                    index, retryCount, dataMap,
                    message
                )
            }
        }

    private fun checkIfFailure(index: Int, retryCount: Int, dataMap: MutableMap<String, Any?>, msg: String) {
        // Ends the retries when index reaches retryCount - 1. For example, with retryCount 3 the
        // third attempt (index 2) is final, while a count of 0 or below still allows one attempt
        // because index 0 is at least -1.
        if (index >= retryCount - 1) {
            onFailure(dataMap, msg)
        } else {
            KibanaDataReportUtils.handleMessage(
                dataMap, "Getting product info failed(retry $index) | $msg"
            )
            // After logging the failed attempt's index, the next attempt runs with index + 1 and
            // the same dataMap.
            getProductListWithIndex(dataMap, retryCount, index + 1)
        }
    }

    private fun productPriceEntity(skuDe: SkuDetails?): ProductPriceEntity {
        return ProductPriceEntity().apply {
            // The converted amount from GoogleOrderUtils.getRealAmount is stored as a string.
            // rawPrice keeps the price string SkuDetails reports.
            price = GoogleOrderUtils.getRealAmount(skuDe!!).toString()
            productId = skuDe.sku
            rawPrice = skuDe.price
            currencyCode = skuDe.priceCurrencyCode
            // "CHN" is used when CountryUtils.getCountry returns null.
            countryCode = CountryUtils.getCountry() ?: "CHN"
            localizedDescription = skuDe.description
            localizedTitle = skuDe.title
        }
    }


    private fun onSuccess(result: java.util.ArrayList<ProductPriceEntity>, dataMap: MutableMap<String, Any?>, msg: String) {
        MDKOSTracker.trackPay(2, 2)
        KibanaDataReportUtils.handleMessage(dataMap, msg)
        callback.onSuccess(result)
    }

    private fun onFailure(dataMap: MutableMap<String, Any?>, msg: String) {
        MDKOSTracker.trackPay(2, 3)
        // The log line written here marks the final failure; it is distinct from the per-attempt
        // messages written by checkIfFailure.
        KibanaDataReportUtils.handleMessage(dataMap, "Getting product list failed | $msg")
        callback.onFailed(msg)
    }
}
