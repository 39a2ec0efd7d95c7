package com.dalvivex.sdk.platform.module.pay.action

/** A way to query the price list of one pay channel; PayManager runs it. */
interface IGetProductListStrategy {
    fun invoke()
}
