package com.landaren.combo.base

/**
 * Answers one invoke call of the game.
 */
interface IInvokeCallback {
    fun invokeName(): String

    fun callbackSuccess(message: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, data: Any?)

    fun callback(returnCode: Int, returnMessage: String, data: Any?)

    fun callback(returnCode: Int, returnMessage: String, vararg data: Pair<String, Any?>)
}
