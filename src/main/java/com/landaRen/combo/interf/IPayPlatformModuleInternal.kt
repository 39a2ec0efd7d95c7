/*
 * Internal payment contract. startPay takes the full order description and reports through
 * IInvokeCallback, and didUsePayPlatform reports whether the platform is used.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

interface IPayPlatformModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    /**
     * amount is nullable, unlike the other parameters.
     */
    fun startPay(
        amount: Int?,
        gameProductId: String,
        currency: String,
        productName: String,
        productDesc: String,
        expend: String,
        orderId: String,
        notifyUrl: String,
        priceTier: String,
        callback: IInvokeCallback
    )

    fun didUsePayPlatform(): Boolean
}
