package com.landaren.combo.base

/**
 * The result of one invoke call on its way through the callback interceptors.
 */
class InvokeResult(
    val invokeIndex: Int,
    val invokeName: String,
    val returnCode: Int,
    val returnMessage: String,
    val data: Any?,
    private val interceptors: List<ICallbackInterceptor>,
    private val position: Int
) {
    /** Hands the result to the next interceptor, if any. */
    fun proceed() {
        val next = position + 1
        if (next < interceptors.size) {
            interceptors[next].intercept(
                InvokeResult(invokeIndex, invokeName, returnCode, returnMessage, data, interceptors, next)
            )
        }
    }

    override fun toString(): String = "$invokeName[$invokeIndex] $returnCode $returnMessage $data"
}
