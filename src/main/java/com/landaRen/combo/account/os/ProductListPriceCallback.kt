/*
 * Keeps the product configuration string with the caller's callback, so that returned prices can
 * be matched against it in MDKOSModule.onGetProductListSuccess; a failure forwards only its
 * description.
 */
package com.landaren.combo.account.os

import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.entity.ProductPriceEntity

internal class ProductListPriceCallback(private val data: String?, private val callback: IOSChannelModule.IProductListCallback) : ProductPriceCallback{
    override fun onSuccess(skuDetails: List<ProductPriceEntity>) {
        MDKOSModule.onGetProductListSuccess(data,skuDetails, callback)
    }

    override fun onFailed(desc: String) {
        callback.onFailure(desc)
    }
}
