package com.dalvivex.sdk.platform.module.pay.action

/** A way to query product details of one pay channel; PayManager runs it. */
interface IGetProductInfoStrategy {
    fun invoke()
}
