package com.landaren.combo.base

import com.landaren.combo.framework.DefaultInvokeCallback

/** The Dispatcher of a module the game makes no call to: every call answers -10, no such method. */
open class NoCallDispatcher : IComboDispatcher {
    override fun invoke(functionName: String, params: String?, index: Int) {
        if (index >= 0) {
            DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
        }
    }

    override fun invokeReturn(functionName: String, params: String?): String =
        "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
}
