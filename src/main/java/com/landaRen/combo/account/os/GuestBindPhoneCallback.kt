/*
 * Adapts a platform bind-result callback to the account module's guest-bind callback. When binding
 * succeeds, the returned account id and token are packed into a JSON login payload marked as not a
 * guest. That payload goes through MDKOSModule.comboLoginVerify, so the caller hears of success
 * only after verification passes. A verification failure reports the error and then raises a
 * re-login alert. A failure of the platform bind itself is forwarded directly.
 */
package com.landaren.combo.account.os

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.coordinator.AlertComboUIEvent

import org.json.JSONException
import org.json.JSONObject

internal class GuestBindPhoneCallback(private val callback: IAccountModule.IGuestBindCallback) : BindCallback {
    override fun onSuccess(guestId: String, aid: String, token: String) {
        val jo = JSONObject()
        // A JSONException is only logged; verification still runs with whatever keys were already
        // added.
        try {
            jo.put("uid", aid)
            jo.put("token", token)
            jo.put("guest", false)
        } catch (e: JSONException) {
            ComboLog.d("bind", e)
        }
        MDKOSModule.comboLoginVerify(jo, object : ComboLoginManager.IComboLoginVerifyCallback {
            override fun onSuccess(      verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                callback.onSuccess("miHoYo sdk guest bind phone success.")
            }
            override fun onFailed(code: Int, message: String) {
                // The caller learns of the failure before the alert is shown; the alert's action
                // is a new ReLoginAlertAction.
                callback.onFailed(code, RuntimeException(message))
                AlertComboUIEvent.showAlertUI(
                    OSTools.getString("combo_re_login"),
                    OSTools.getString("combo_platform_ensure"),
                    true,
                    ReLoginAlertAction()
                )
            }
        })
    }

    override fun onFailed(msg: String) {
        // Platform bind failures carry the fixed code -999, which keeps them apart from
        // verification failures that keep their own code.
        callback.onFailed(-999, RuntimeException(msg))
    }

}
