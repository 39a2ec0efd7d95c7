/*
 * Singleton facade that passes payment, product-info and product-list requests straight to the
 * strategy object given. It keeps no state, so each call's effect rests wholly on that object.
 */
package com.dalvivex.sdk.platform.module.pay

import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy

class PayManager private constructor() {

    /**
     * The nested holder is initialized on first access, so exactly one PayManager is built.
     */
    private object PayHolder {
        val holder = PayManager()
    }

    companion object {
        val instance: PayManager = PayHolder.holder
    }

    fun pay(invoker: AbstractPayClient) {
        invoker.pay()
    }

    fun getProductInfo(invoker: IGetProductInfoStrategy) {
        invoker.invoke()
    }
    fun getProductList(invoker: IGetProductListStrategy) {
        invoker.invoke()
    }

}
