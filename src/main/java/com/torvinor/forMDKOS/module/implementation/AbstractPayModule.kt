/*
 * Shared payment flow that validates and parses caller input before handing work to the SDK proxy
 * singleton. Subclasses supply only the channel-specific pieces: a pay client and the two product
 * strategies, each built from already-validated input. Bad or empty input is reported through the
 * caller's `onFailed` and never reaches the proxy. Promotional messages are rejected for every
 * subclass.
 */
package com.torvinor.forMDKOS.module.implementation

import android.text.TextUtils
import com.torvinor.forMDKOS.data.PayData
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy
import org.json.JSONArray

abstract class AbstractPayModule : IPayModule {

    override fun pay(data: PayData, callback: PayCallback) {
        // The client is built before the mismatch check, so `getPayClient` runs even for a
        // purchase that is then refused.
        val payClient = getPayClient(data, callback)

        // An account mismatch on the current activity ends the purchase with a failure, and the
        // proxy is not called.
        if (AccountMismatchChecker.isMismatch(ComboApplication.getCurrentActivity())) {
            callback.onFailed("account id mismatch")
            return
        }
        MiHoYoSDKProxy.getInstance().pay(payClient)
    }

    abstract fun getPayClient(payData: PayData, payCallback: PayCallback): AbstractPayClient

    override fun setProducts(data: String?, callback: GetProductInfosCallback) {
        // The try block catches failures from parsing, from the subclass strategy factory and from
        // the proxy call alike. All of them collapse into one generic failure message.
        try{
            val productList: List<String>? = getProductListFromFSP(data)
            // Both a null result (empty input) and an empty parsed list are treated as no valid
            // products.
            if(productList == null || productList.isEmpty()){
                callback.onFailed("set products failed | not find valid product list")
                return
            }
            val strategy = getProductInfoStrategy(productList, callback)
            MiHoYoSDKProxy.getInstance().setProducts(strategy)
        }catch (e: Exception){
            callback.onFailed("set products failed | an error occurred")
        }
    }

    abstract fun getProductInfoStrategy(productList: List<String>,callback: GetProductInfosCallback): IGetProductInfoStrategy

    private fun getProductListFromFSP(data: String?): List<String>?{
        // Empty or null input is logged and mapped to null, which the caller then turns into a
        // failure callback.
        if(data == null || data.isEmpty()){
            ComboLog.e("param data is null")
            return null
        }
        // Expects a JSON array of plain strings, such as `["a","b"]`, which yields the list a, b.
        return GsonUtils.toList(data, String::class.java)

    }

    override fun getProductList(currency: String?, data: String?, callback: ProductPriceCallback) {
        // If `data` is not a JSON array, the `JSONArray` constructor throws, which is why the
        // catch message blames the array format.
        try {
            val productList = getProductListFromFGPL(data)

            if (productList == null || productList.isEmpty()) {
                callback.onFailed("getProductList failed | not find valid product list")

                return
            }

            val strategy = getProductListStrategy(productList, callback)
            MiHoYoSDKProxy.getInstance().getProductList(strategy)
        } catch (e: Exception) {
            callback.onFailed("getProductList failed | param data is not the array")
        }
    }

    private fun getProductListFromFGPL(data: String?): List<String>?{
        if(data== null || data.isEmpty()){
            ComboLog.e("getProductList param data is null")
            return null
        }
        val jsonArray = JSONArray(data)
        val productList = ArrayList<String>()
        // Example: `[{"product_id":"a","price_tier":"1"},{"product_id":"b"},5]` yields only a. The
        // second entry has no tier, so `optString` returns an empty string and the entry is
        // skipped. The third entry is not an object, so `optJSONObject` returns null and it is
        // skipped too.
        for (i in 0 until jsonArray.length()){
            val productData = jsonArray.optJSONObject(i)
            if(productData != null) {
                val product_id = productData.optString("product_id")
                val price_tier = productData.optString("price_tier")
                if (!TextUtils.isEmpty(product_id) && !TextUtils.isEmpty(price_tier)) {
                    // Only the id is kept; the price tier only decides whether the entry counts.
                    productList.add(product_id)
                }
            }
        }
        // The returned list can be empty if no entry passes, and `getProductList` then reports the
        // failure.
        return productList
    }

    /**
     * The factory may return null, and that null is still passed to the proxy.
     */
    abstract fun getProductListStrategy(list: List<String>,callback: ProductPriceCallback): IGetProductListStrategy?

    override fun showPromotionalMessage(callback: PromotionalMessageCallback) {
        // Responds with an error at once, without reaching the SDK; subclasses must override this
        // to support promotional messages.
        callback.onError("no such method <login_show_promotional_message>")
    }

}
