/*
 * Looks up Google Play product details for a list of product ids and returns them to a
 * GetProductInfosCallback as ProductInfoEntity objects. invoke checks the input, then starts a
 * query through GoogleIABAgent. A subscriber built for each attempt handles that attempt's result
 * stream. An empty result or an error starts another attempt until the configured count is used
 * up. The dataMap created in invoke is passed through every attempt, so the log messages of one
 * call collect in it, and the outcome goes through onSuccess or onFailed.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.android.billingclient.api.SkuDetails
import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.ProductInfoEntity
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import com.dalvivex.sdk.platform.trace.MDKOSTracker

/**
 * Google支付，查询商品信息的实现
 *
 */
class GetGoogleProductInfoStrategy(
    private val productList: List<String>,
    val callback: GetProductInfosCallback
) : IGetProductInfoStrategy {
    /**
     * Product type sent with every query and logged in invoke. It must pass
     * GoogleOrderUtils.checkProductTypeValid, or invoke fails without querying, so set it before
     * calling invoke.
     */
    var productType = "1"

    override fun invoke() {
        MDKOSTracker.trackPay(2, 1)
        val dataMap = KibanaDataReportUtils.create()
        KibanaDataReportUtils.addData(dataMap, "productId" to productList, "productType" to productType)
        // 参数校验，不合法直接失败回调
        if (paramsCheck()) {
            getProductInfo(dataMap)
        } else {
            onFailure(
                dataMap, OSTools.getString("invalid_product_parmas")
            )
        }
    }

    private fun paramsCheck(): Boolean {
        return productList.isNotEmpty() && GoogleOrderUtils.checkProductTypeValid(productType)
    }

    /**
     * 查询多商品
     */
    private fun getProductInfo(dataMap: MutableMap<String, Any?>) {
        // 重试次数取配置值，缺失或非法时为3
        val count: Int =
            ConfigCenter.prodConfig().config["google_product_info_retry_count"]?.toString()
                ?.toIntOrNull()
                ?: 3
        // The count is the total number of query attempts, not extra ones: with the default 3,
        // attempts run with index 0, 1 and 2.
        getProductInfoWithIndex(dataMap, count)
    }

    /**
     * 具体查询裸价逻辑
     */
    private fun getProductInfoWithIndex(
        dataMap: MutableMap<String, Any?>, retryCount: Int, index: Int = 0
    ) {
        // Each attempt builds a fresh GoogleQuerySkuDetail and attaches this attempt's subscriber
        // inside apply, before querySkuDetails receives the object.
        GoogleIABAgent.INSTANCE.querySkuDetails(
            GoogleQuerySkuDetail(
                productList, productType = productType
            ).apply {
                this.skuWithSkuDetails.subscribe(getSkuDetailsSubscriber(index, retryCount, dataMap))
            })
    }

    private fun getSkuDetailsSubscriber(
        index: Int, retryCount: Int, dataMap: MutableMap<String, Any?>
    ) = object : NoContextSubscriber<Map<String, SkuDetails>>() {

        override fun call(map: Map<String, SkuDetails>) {
            val list: java.util.ArrayList<ProductInfoEntity> = ArrayList()
            // Results follow the order of productList, not of the map. Ids the map lacks are
            // skipped silently, and a repeated id gives a repeated entry. For example, ids [a, b,
            // c] with a map holding c and a give entries for a then c.
            for (productId in productList) {
                if (map.containsKey(productId)) {
                    val skuDe: SkuDetails? = map[productId]
                    val dateEntity: ProductInfoEntity = parseSkuDetails(skuDe)
                    list.add(dateEntity)
                }
            }

            //返回数据
            if (list.isEmpty()) {
                checkIfFailure(
                    index, retryCount, dataMap, "empty product info"
                )
            } else {
                onSuccess(
                    list, dataMap, "Getting product info succeed(retry $index)"
                )
            }
        }

        override fun handleOnError(throwable: Throwable) {
            KibanaDataReportUtils.handleThrowable(
                dataMap, throwable, "Getting product list failed(retry $index) | "
            )
            // Uses a localized fallback when the throwable has no message, so checkIfFailure gets
            // a non-null text.
            val message = throwable.message ?: OSTools.getString("cant_query_product_Info")
            checkIfFailure(
                index, retryCount, dataMap, message
            )
        }
    }

    private fun parseSkuDetails(skuDe: SkuDetails?): ProductInfoEntity {
        return ProductInfoEntity().apply {
            // price comes from GoogleOrderUtils.getRealAmount, while rawPrice keeps the price
            // string SkuDetails reports.
            price = GoogleOrderUtils.getRealAmount(skuDe!!)
            currencyCode = skuDe.priceCurrencyCode
            // Country code falls back to "CHN" when CountryUtils.getCountry returns null.
            countryCode = CountryUtils.getCountry() ?: "CHN"
            localizedDescription = skuDe.description
            localizedTitle = skuDe.title
            productIdentifier = skuDe.sku
            currencySymbol = GoogleOrderUtils.getCurrencySymbol(skuDe)
            rawPrice = skuDe.price
        }
    }

    private fun onSuccess(
        result: java.util.ArrayList<ProductInfoEntity>, dataMap: MutableMap<String, Any?>, msg: String
    ) {
        MDKOSTracker.trackPay(2, 2)
        KibanaDataReportUtils.handleMessage(dataMap, msg)
        callback.onSuccess(result)
    }

    private fun checkIfFailure(
        index: Int, retryCount: Int, dataMap: MutableMap<String, Any?>, msg: String
    ) {
        // Gives up once index reaches retryCount - 1. With 3, the attempt at index 2 is the last;
        // with 0 or a negative count, index 0 already meets the test, so exactly one attempt is
        // made.
        if (index >= retryCount - 1) {
            onFailure(dataMap, msg)
        } else {
            KibanaDataReportUtils.handleMessage(
                dataMap, "Getting product info failed(retry $index) | $msg"
            )
            // The failed attempt is logged under its own index before the next one starts with
            // index + 1.
            getProductInfoWithIndex(dataMap, retryCount, index + 1)
        }
    }

    private fun onFailure(
        dataMap: MutableMap<String, Any?>, msg: String
    ) {
        MDKOSTracker.trackPay(2, 3)
        KibanaDataReportUtils.handleMessage(dataMap, "Getting product info failed | $msg")
        callback.onFailed(msg)
    }
}
