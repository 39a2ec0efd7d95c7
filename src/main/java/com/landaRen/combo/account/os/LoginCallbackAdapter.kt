/*
 * Bridges a platform login result into the combo login flow. The platform's uid, token, guest flag
 * and country are packed into JSON and handed to MDKOSModule.startComboLogin. Only when that combo
 * login succeeds does the caller get a ComboLoginResponseEntity. That entity combines the original
 * channel credentials with the verified open id, combo token, account type and data, plus device,
 * channel and app ids from SDKInfo. A cancel at either stage becomes onCancel, and every failure
 * becomes onFailed with the message wrapped in a RuntimeException.
 */
package com.landaren.combo.account.os

import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.PlatformApiServer
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.LoginCallback

import org.json.JSONException
import org.json.JSONObject

internal class LoginCallbackAdapter(private val callback: IAccountModule.ILoginCallback): LoginCallback {

    override fun onSuccess(uid: String?, token: String?, isGuest: Boolean, country: String?) {
        val jo = JSONObject()
        // With org.json, putting a null uid, token or country removes that key rather than storing
        // a JSON null; a JSONException is only logged and login continues.
        try {
            jo.put("uid", uid)
            jo.put("token", token)
            jo.put("guest", isGuest)
            jo.put("country_code", country)
        } catch (e: JSONException) {
            LogUtils.d("login result is not type of json", e)
        }

        MDKOSModule.startComboLogin(jo, object : ComboLoginManager.IComboLoginCallback {

            override fun onCanceled() {
                callback.onCancel()
            }

            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                // The success tips and the tracking event both fire before the caller's callback
                // runs.
                MiHoYoSDKProxy.getInstance().showLoginSuccessTips()

                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                // The message is empty and a null uid becomes ""; verifyEntity.data must be a JSON
                // object string, or the JSONObject constructor throws here before the caller is
                // told anything.
                callback.onSuccess(
                        "",
                        IAccountModule.ComboLoginResponseEntity(
                            IAccountModule.ChannelLoginResponseEntity(token, uid ?: "", isGuest, false),
                            verifyEntity.openId,
                            verifyEntity.comboToken,
                            SDKInfo.deviceId(),
                            SDKInfo.channelId,
                            SDKInfo.getEnvInfo().appId,
                            verifyEntity.accountType,
                            JSONObject(verifyEntity.data)
                        )
                )
            }

            override fun onFailed(code: Int, message: String) {
                // Failure tracking is logged first, then the combo code and message go to the
                // caller unchanged.
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                callback.onFailed(code, RuntimeException(message))
            }
        })
    }

    override fun onCancel() {
        callback.onCancel()
    }

    override fun onFailed(msg: String?) {
        // Platform login failures have no code of their own, so 0 is used and a null message
        // becomes an empty string.
        callback.onFailed(0, RuntimeException(msg ?: ""))
    }

}
