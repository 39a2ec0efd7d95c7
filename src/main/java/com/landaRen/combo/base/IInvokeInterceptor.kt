package com.landaren.combo.base

/**
 * Sees each invoke call; calls invocation.proceed() to pass it on down the chain.
 */
interface IInvokeInterceptor {
    fun intercept(invocation: Invocation)
}
