package com.landaren.combo.account.os

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INormalCallback
import com.dalvivex.sdk.platform.coordinator.IAlertAction
import com.torvinor.module.platform.CommonUIManager
import org.json.JSONObject

/**
 * Game callbacks of AccountModule's Dispatcher jobs.
 */
internal class LogoutWithoutConfirmCallback(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess(msg: String) {
        callback.callbackSuccess(msg)
        ComboLoginManager.logoutSuccess()
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(-104, e.message ?: "")
    }

    override fun onCancel() {
        callback.callback(-105, "miHoYo sdk logout cancel")
    }
}

/** Runs before ComboLoginManager clears the login: the role leaves the game. */
internal class ComboLogoutCallback : ComboLoginManager.IComboLogoutCallback {
    override fun onLogout() {
        ComboLoginManager.exitGameSuccess()
    }
}

internal class PriceTierCallback(private val callback: IInvokeCallback) : ComboLoginManager.IFetchPriceTierCallback {
    override fun onSuccess(result: Any?) {
        callback.callbackSuccess("get_price_tier success", result)
    }

    override fun onFailed(code: Int, e: Exception?) {
        callback.callback(code, e?.message ?: "")
    }
}

internal class ProductListCallback(private val callback: IInvokeCallback) : IOSChannelModule.IProductListCallback {
    override fun onSuccess(retData: List<Map<String, Any?>>) {
        callback.callbackSuccess("get_product_list success", retData)
    }

    override fun onFailure(desc: String) {
        callback.callback(-118, desc)
    }
}

internal class SetProductsCallback(private val callback: IInvokeCallback) : IOSChannelModule.IProductListCallback {
    override fun onSuccess(retData: List<Map<String, Any?>>) {
        callback.callbackSuccess("set_products success", retData)
    }

    override fun onFailure(desc: String) {
        callback.callback(-118, desc)
    }
}

internal class PromotionalMessageCallback(private val callback: IInvokeCallback) : IOSChannelModule.IPromotionalMessageCallback {
    override fun onSuccess(code: Int, message: String) {
        callback.callbackSuccess(message, "code" to code)
    }

    override fun onFailure(desc: String) {
        callback.callback(-1, desc)
    }
}

/** Re-login alert after a failed guest bind verification: the game is told to log in again. */
internal class ReLoginAlertAction : IAlertAction {
    override fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(1, null)
        InvokeNotify.notify("logout", "Token invalid")
    }

    override fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(0, null)
        InvokeNotify.notify("logout", "Token invalid")
    }

    override fun onBackPressed() {
    }
}

/** Exit confirm dialog of the exit job: the right button lets the game quit, the left keeps it. */
internal class ExitConfirmAction(private val callback: IInvokeCallback) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(1, null)
        callback.callback(-106, "exit cancel")
    }

    override fun onRightButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(0, null)
        ComboLoginManager.exitGameSuccess()
        callback.callbackSuccess("exit success")
    }

    // Back presses are ignored, as in the default alert: only the buttons close it.
    override fun onBackPressed() {
    }
}

/** Logout confirm dialog: the right button logs the channel out, the left keeps the session. */
internal class LogoutConfirmAction(private val callback: IAccountModule.ILogoutCallback?) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(1, null)
        callback?.onCancel()
    }

    override fun onRightButtonClick(json: JSONObject, cb: INormalCallback?) {
        cb?.callback(0, null)
        channelModule.logout(callback)
    }

    override fun onBackPressed() {
    }
}
