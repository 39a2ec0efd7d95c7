package com.landaren.combo.account.os

import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback
import com.dalvivex.sdk.platform.entity.ProductInfoEntity
import com.google.gson.Gson

/**
 * Turns the SDK's product info result into the product maps the game gets.
 */
internal class ProductInfoCallbackAdapter(private val callback: IOSChannelModule.IProductListCallback) : GetProductInfosCallback {
    override fun onSuccess(result: List<ProductInfoEntity>) {
        val gson = Gson()
        @Suppress("UNCHECKED_CAST")
        callback.onSuccess(result.map { gson.fromJson(gson.toJsonTree(it), Map::class.java) as Map<String, Any?> })
    }

    override fun onFailed(msg: String) {
        callback.onFailure(msg)
    }
}

/**
 * Turns the SDK's promotional message result into a code: 2 when the store was opened, 0 when no
 * action was needed.
 */
internal class PromotionalMessageCallbackAdapter(private val callback: IOSChannelModule.IPromotionalMessageCallback) : PromotionalMessageCallback {
    override fun navigateToStore() {
        callback.onSuccess(2, "navigate to store")
    }

    override fun noActionNeeded() {
        callback.onSuccess(0, "no action needed")
    }

    override fun onError(msg: String) {
        callback.onFailure(msg)
    }
}

/** Same adapter under the name MDKOSModule uses. */
internal typealias PromotionalMessageAdapter = PromotionalMessageCallbackAdapter
