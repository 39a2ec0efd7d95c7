/*
 * Passes the platform's account-switch and open-bind notifications straight through to a combo
 * notify callback, one call per event.
 */
package com.landaren.combo.account.os

import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback

internal class NotifyCallbackAdapter(private val callback: IAccountModule.IMiHoYoSDKNotifyCallback): IMiHoYoSDKNotifyCallback {
    override fun onAccountSwitch() {
        callback.onAccountSwitch()
    }

    override fun onOpenBind() {
        callback.onOpenBind()
    }
}
