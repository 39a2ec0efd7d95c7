package com.torvinor.framework

/** Receives a result of the SDK by the name of the call that it answers. */
interface ComboCallback {
    fun onResult(funcName: String, result: String)
}
