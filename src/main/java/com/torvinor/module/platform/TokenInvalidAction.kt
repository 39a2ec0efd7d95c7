package com.torvinor.module.platform

import android.app.Activity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.S
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

/**
 * The session's token was refused: an alert tells the user (msg); its button runs afterConfirm
 * (the caller closes its screen) and tells the game it is logged out.
 */
object TokenInvalidAction {
    fun invoke(activity: Activity?, msg: String?, afterConfirm: (() -> Unit)?) {
        CommonUIManager.showDefaultAlert(msg ?: "", OSTools.getString(S.RE_LOGIN), false, object : CommonUIManager.IAlertAction {
            override fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?) = onConfirmButtonClick(json, cb)

            override fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?) {
                afterConfirm?.invoke()
                InvokeNotify.notify("logout", "Token invalid")
            }

            override fun onBackPressed() {}
        })
    }
}
