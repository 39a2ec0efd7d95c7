/*
 * Adapts the platform's logout-shaped callback to the switch-role callback; success sends an empty
 * message, and failure sends code 0 with the description, which may be null.
 */
package com.landaren.combo.account.os

import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.callback.LogoutCallback

internal class SwitchRoleCallbackAdapter(private val callback: IAccountModule.ISwitchRoleCallback) : LogoutCallback {
    override fun onSuccess() {
        callback.onSuccess("")
    }

    override fun onFailed(desc: String?) {
        callback.onFailed(0, RuntimeException(desc))
    }
}
