/*
 * Payment contract that a module implements. It covers starting a purchase, registering products,
 * querying product prices and showing a promotional message. Every operation reports its outcome
 * through the callback passed in.
 */
package com.torvinor.forMDKOS.module.abstraction

import com.torvinor.forMDKOS.data.PayData
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback

interface IPayModule {

    fun pay(data: PayData, callback: PayCallback)

    /**
     * The two product methods take different `data` formats: a JSON array of id strings here, and
     * an array of objects in `getProductList`.
     */
    fun setProducts(data: String?, callback: GetProductInfosCallback)

    fun getProductList(currency: String? ,data: String?, callback: ProductPriceCallback)

    fun showPromotionalMessage(callback: PromotionalMessageCallback)

}
