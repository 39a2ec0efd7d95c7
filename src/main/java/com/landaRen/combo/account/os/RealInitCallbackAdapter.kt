/*
 * Turns the platform init result into the account-module init callback, with a fixed success
 * message and code-0 failures whose null description becomes empty.
 */
package com.landaren.combo.account.os

import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.callback.InitCallback

internal class RealInitCallbackAdapter(private val callback: IAccountModule.IAccountModuleInitCallback) : InitCallback {
    override fun onSuccess() {
        callback.onSuccess("init success")
    }

    override fun onFailed(desc: String?) {
        callback.onFailed(0, RuntimeException(desc ?: ""))
    }
}
