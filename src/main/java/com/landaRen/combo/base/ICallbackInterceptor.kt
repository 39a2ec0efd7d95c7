package com.landaren.combo.base

/**
 * Sees each result before it reaches the game; calls invokeResult.proceed() to pass it on.
 */
interface ICallbackInterceptor {
    fun intercept(invokeResult: InvokeResult)
}
