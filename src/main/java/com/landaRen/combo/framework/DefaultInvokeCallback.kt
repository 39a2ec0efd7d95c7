/*
 * Turns a module's completion calls into an InvokeResult tagged with the call's index and name,
 * then runs it through ComboInternal's callback interceptor chain from position 0. Every overload
 * ends in realCallback, and the success overloads use return code 0. Pair varargs are collected
 * into a map, where a repeated key keeps its last value.
 */
package com.landaren.combo.framework

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.InvokeResult

internal class DefaultInvokeCallback(val index: Int, private val invokeName: String) :
    IInvokeCallback {

    override fun invokeName(): String {
        return invokeName
    }

    override fun callbackSuccess(
        message: String,
        vararg data: Pair<String, Any?>
    ) {
        callback(0, message, *data)
    }

    override fun callbackSuccess(
        message: String,
        data: Any?
    ) {
        callback(0, message, data)
    }

    override fun callback(
        returnCode: Int,
        returnMessage: String,
        data: Any?
    ) {
        realCallback(returnCode, returnMessage, data)
    }

    override fun callback(
        returnCode: Int,
        returnMessage: String,
        vararg data: Pair<String, Any?>
    ) {
        realCallback(returnCode, returnMessage, data.toMap())
    }

    private fun realCallback(
        returnCode: Int,
        returnMessage: String,
        data: Any?
    ) {
        // The list is the live one from ComboInternal, so any interceptor registered before this
        // moment takes part.
        val invokocation = InvokeResult(index, invokeName, returnCode, returnMessage, data, ComboInternal.getCallbackInterceptors(), 0)
        ComboInternal.getCallbackInterceptors()[0].intercept(invokocation)
    }
}
