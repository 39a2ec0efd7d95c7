/*
 * Forwards platform logout results to an optional caller callback, sending an empty success
 * message or a code-0 failure; with a null callback both are dropped.
 */
package com.landaren.combo.account.os

import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.callback.LogoutCallback

internal class LogoutCallbackAdapter(private val callback: IAccountModule.ILogoutCallback?): LogoutCallback {

    override fun onSuccess() {
        callback?.onSuccess("")
    }

    override fun onFailed(desc: String?) {
        callback?.onFailed(0, RuntimeException(desc))
    }
}
