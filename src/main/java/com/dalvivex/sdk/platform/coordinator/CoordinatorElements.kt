package com.dalvivex.sdk.platform.coordinator

import com.dalvivex.sdk.platform.config.GeeManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import org.json.JSONObject

/** What the buttons and the back key of "Common.Alert" do. */
interface IAlertAction {
    fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?)
    fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?)
    fun onBackPressed()
}

/** What "Common.Confirm" does: left button and back cancel, right button confirms. */
interface IConfirmAction {
    fun onCancel()
    fun onConfirm()
}

/** Something that owns the captcha manager of its screen. */
interface GeeManagerControl {
    fun getGeeManager(): GeeManager
}

/** The alert's notice only shows text. */
object AlertNoticeElement : (JSONObject, INormalCallback?) -> Unit {
    override fun invoke(json: JSONObject, cb: INormalCallback?) = Unit
}

class AlertCloseButtonElement(private val action: IAlertAction?) : (JSONObject, INormalCallback?) -> Unit {
    override fun invoke(json: JSONObject, cb: INormalCallback?) {
        action?.onCloseButtonClick(json, cb)
    }
}

class AlertConfirmButtonElement(private val action: IAlertAction?) : (JSONObject, INormalCallback?) -> Unit {
    override fun invoke(json: JSONObject, cb: INormalCallback?) {
        action?.onConfirmButtonClick(json, cb)
    }
}

class AlertPrepareUIListener(private val action: IAlertAction?) : DefaultActivityLikeListener() {
    override fun onBackPressed() {
        action?.onBackPressed()
    }
}

/** The loading toast's notice only shows text. */
object CommonLoadingToastNotice : (JSONObject, INormalCallback?) -> Unit {
    override fun invoke(json: JSONObject, cb: INormalCallback?) = Unit
}
