package com.landaren.combo.account

import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/**
 * Base of the channel account modules: the channel's own login result is verified by the combo
 * server through these two calls.
 */
abstract class BaseAccountModule : IChannelModule, IGameLifecycle {

    /**
     * Combo login with the user agreement step and the failure dialogs.
     */
    fun startComboLogin(extensionParams: JSONObject, callback: ComboLoginManager.IComboLoginCallback) {
        ComboLoginManager.comboLoginVerify(extensionParams, callback)
    }

    /**
     * Bare combo verification of a channel account.
     */
    fun comboLoginVerify(extensionParams: JSONObject, callback: ComboLoginManager.IComboLoginVerifyCallback) {
        ComboLoginManager.loginVerify(extensionParams, callback)
    }
}
