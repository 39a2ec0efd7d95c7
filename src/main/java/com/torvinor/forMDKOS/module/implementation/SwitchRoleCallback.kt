package com.torvinor.forMDKOS.module.implementation

import com.dalvivex.sdk.platform.callback.LogoutCallback

/**
 * Passes the SDK's switch-role result on to the channel's callback.
 */
class SwitchRoleCallback(private val callback: LogoutCallback) : LogoutCallback {
    override fun onSuccess() {
        callback.onSuccess()
    }

    override fun onFailed(desc: String?) {
        callback.onFailed(desc)
    }
}
