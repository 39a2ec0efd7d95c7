package com.landaren.combo.base

/**
 * One invoke call on its way through the interceptors; position is the interceptor now running.
 */
class Invocation(
    val invokePath: InvokePath,
    private val interceptors: List<IInvokeInterceptor>,
    private val position: Int
) {
    /** Hands the call to the next interceptor, if any. */
    fun proceed() {
        val next = position + 1
        if (next < interceptors.size) {
            interceptors[next].intercept(Invocation(invokePath, interceptors, next))
        }
    }

    override fun toString(): String = invokePath.toString()
}
