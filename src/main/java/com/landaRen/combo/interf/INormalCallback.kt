package com.landaren.combo.interf

/**
 * Result of a UI element's action.
 */
interface INormalCallback {
    fun onSuccess(message: String)

    fun onFailed(code: Int, e: Exception)

    /** Code 0 is a success; any other code a failure. */
    fun callback(code: Int, message: String?) {
        if (code == 0) onSuccess(message ?: "") else onFailed(code, RuntimeException(message ?: ""))
    }
}
