/*
 * Builds default alert, confirm, toast and loading-toast screens on top of ReplaceableUIManager,
 * which looks up UI events by string ids such as "Common.Alert". Each alert or confirm call first
 * registers a default implementation for its id. It then fills that event's elements manager with
 * texts, flags and click handlers, and finally asks ReplaceableUIManager to show the id. Alert and
 * confirm defaults start an activity from the current activity, while toast and loading toast draw
 * straight onto the current activity. Caller-supplied action interfaces receive button clicks,
 * checkbox changes and back presses from the displayed screen.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.module.platform.view.ConfirmActivity
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dialog.ProgressDialog
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.DefaultElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

object CommonUIManager {

    //region core
    fun registerCommonUIEvents() {
        registerToastUIEvent()
        registerLoadingToastUIEvent()
    }

    fun showDefaultAlert(notice: String, confirmBtnText: String) {
        // This fallback action reports 1 through the callback for the close button and 0 for the
        // confirm button, and ignores back presses.
        val alertAction = object : IAlertAction {
            override fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?) {
                cb?.callback(1, null)
            }

            override fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?) {
                cb?.callback(0, null)
            }

            override fun onBackPressed() {

            }
        }
        // The close button is offered (true) in this short form.
        showDefaultAlert(notice, confirmBtnText, true, alertAction)
    }

    fun showDefaultAlert(
        notice: String,
        confirmBtnText: String,
        hasCloseBtn: Boolean,
        action: IAlertAction,
    ) {

        // The default "Common.Alert" implementation is registered before its elements are filled
        // in and before the id is shown.
        registerDefaultAlertEvent()
        showAlertUI(notice, confirmBtnText, hasCloseBtn, action)

    }

    fun showDefaultAlterWithCheckbox(
        notice: String,
        confirmBtnText: String,
        checkboxText: String,
        hasCloseBtn: Boolean,
        alterAction: IAlertAction,
    ) {

        registerDefaultAlertEvent()
        // The checkbox is enabled, but no ICheckBoxAction is passed, so checkbox changes from this
        // entry point reach no handler.
        showAlertWithCheckBoxUI(notice, confirmBtnText, checkboxText, hasCloseBtn, true, alterAction)
    }

    fun showDefaultConfirm(
        notice: String,
        leftBtnText: String,
        rightBtnText: String,
        action: IConfirmAction,
    ) {
        registerDefaultConfirmEvent()
        showConfirmUI(notice, leftBtnText, rightBtnText, action)
    }
    //endregion

    //region alert dialog activity + confirm dialog activity

    fun showAlertUI(
        notice: String,
        confirmBtnText: String,
        hasCloseBtn: Boolean,
        action: IAlertAction
    ) {
        // An empty checkbox text with the checkbox flag set to false keeps the checkbox element
        // switched off for a plain alert.
        showAlertWithCheckBoxUI(notice, confirmBtnText, "", hasCloseBtn, false, action)
    }

    fun showAlertWithCheckBoxUI(
        notice: String,
        confirmBtnText: String,
        checkboxText: String,
        hasCloseBtn: Boolean,
        hasCheckBox: Boolean,
        alterAction: IAlertAction,
        checkBoxAction: ICheckBoxAction? = null
    ) {
        // The same event object for the id is fetched on each call, and its back-press listener
        // and four elements are registered again with the new values.
        val event = ReplaceableUIManager.getInterfaceEvent("Common.Alert")
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                alterAction.onBackPressed()
            }
        })
        // The notice element only carries the message text, so its click handler does nothing and
        // its flag is always true.
        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Alert.Notice",
                { _, _ -> },
                notice,
                true,
                null
            )
        )
        // The hasCloseBtn flag is passed into this element, and clicks are forwarded with their
        // JSON and callback to the caller's action.
        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Alert.CloseButton",
                { jsonObject, callback ->

                    alterAction.onCloseButtonClick(jsonObject, callback)
                },
                "",
                hasCloseBtn,
                null
            )
        )
        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Alert.ConfirmButton",
                { jsonObject, callback ->
                    alterAction.onConfirmButtonClick(jsonObject, callback)
                },
                confirmBtnText,
                true,
                null
            )
        )
        // optBoolean yields false when "selected" is missing or not a boolean, and the callback is
        // ignored, so no result is reported back.
        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Alert.CheckBox",
                { jsonObject, _ ->
                    checkBoxAction?.checkBoxStatueChange(jsonObject.optBoolean("selected"))
                },
                checkboxText,
                hasCheckBox,
                null
            )
        )

        // Showing comes last, so the screen is asked for only after all four elements hold this
        // call's values.
        ReplaceableUIManager.showUserInterface("Common.Alert")
    }

    fun showConfirmUI(
        notice: String,
        leftBtnText: String,
        rightBtnText: String,
        action: IConfirmAction
    ) {
        // This follows the same pattern as the alert: the listener and elements are re-registered
        // on the "Common.Confirm" event, and the id is shown last.
        val event = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                action.onBackPressed()
            }
        })

        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Confirm.Notice",
                { _, _ -> },
                notice,
                true,
                null
            )
        )

        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Confirm.LeftButton",
                { jsonObject, callback ->
                    action.onLeftButtonClick(jsonObject, callback)
                },
                leftBtnText,
                true,
                null
            )
        )

        event.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Confirm.RightButton",
                { jsonObject, callback ->
                    action.onRightButtonClick(jsonObject, callback)
                },
                rightBtnText,
                true,
                null
            )
        )

        ReplaceableUIManager.showUserInterface("Common.Confirm")

    }

    /**
     * Being a fun interface, it can be passed as a lambda taking the new selected state.
     */
    fun interface ICheckBoxAction {

        fun checkBoxStatueChange(selected: Boolean)
    }

    interface IAlertAction {
        fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?)
        fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?)
        fun onBackPressed()
    }

    interface IConfirmAction {
        fun onLeftButtonClick(json: JSONObject, cb: INormalCallback?)
        fun onRightButtonClick(json: JSONObject, cb: INormalCallback?)
        fun onBackPressed()


    }
    //endregion


    //region default presenter implement

    private fun registerDefaultAlertEvent() {
        val event = object : BaseActivityComboUIEvent<CommonPresenter>("Common.Alert") {
            // The getter builds a new CommonPresenter bound to interfaceId on every read, so no
            // presenter state is kept between reads.
            override val lifecyclePresenter: CommonPresenter get() {
                return CommonPresenter(interfaceId)
            }

            override fun show() {
                val currentActivity = ComboApplication.getCurrentActivity()
                startActivity(
                    currentActivity,
                    Intent(
                        currentActivity,
                        AlertActivity::class.java
                    ).apply {
                        // NEW_TASK lets the intent start outside an existing task, and CLEAR_TOP
                        // reuses a running AlertActivity by closing any activities above it in its
                        // task.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )

            }

            // Closing this UI finishes the activity it was shown in.
            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
    }

    private fun registerToastUIEvent() {
        val event = object :
            AbstractComboUIEvent<IUILifecycle>("Common.Toast", DefaultElementsManager("Common.Toast")) {
            // The toast has no presenter lifecycle, so NONE is returned.
            override val lifecyclePresenter: IUILifecycle get() {
                return IUILifecycle.NONE
            }

            override fun show() {
                // Without a current activity the toast is silently skipped.
                val activity = ComboApplication.getCurrentActivity() ?: return
                // The text is read from the notice element at show time, so it reflects whatever
                // was registered last.
                val tips = findElementById("Common.Toast.Notice").text
                Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show()
            }

            // Nothing to close: a short Toast dismisses itself.
            override fun close() {
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
    }

    private fun registerDefaultConfirmEvent() {
        val event = object : BaseActivityComboUIEvent<CommonPresenter>("Common.Confirm") {
            // As with the alert, each read of this getter creates a fresh presenter for this
            // interfaceId.
            override val lifecyclePresenter: CommonPresenter get() {
                return CommonPresenter(interfaceId)
            }

            override fun show() {
                val currentActivity = ComboApplication.getCurrentActivity()
                startActivity(
                    currentActivity,
                    Intent(
                        currentActivity,
                        ConfirmActivity::class.java
                    ).apply {
                        // The same flags as the alert activity apply, here for ConfirmActivity.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(event)
    }


    private fun registerLoadingToastUIEvent() {
        val loadingToastUIEvent = object :
            AbstractComboUIEvent<IUILifecycle>("Common.LoadingToast", DefaultElementsManager("Common.LoadingToast")) {
            // This holds the one dialog shared by show and close; it is null when nothing is
            // showing.
            var dismissDialog: ProgressDialog? = null
            override val lifecyclePresenter: IUILifecycle get() {
                return IUILifecycle.NONE

            }

            override fun show() {
                // Any earlier dialog is dismissed first, so repeated show calls replace the dialog
                // rather than stack them; a failure here is only logged.
                try {
                    dismissDialog?.dismiss()
                } catch (e: Exception) {
                    LogUtils.e(e.toString())
                }
                ComboApplication.getCurrentActivity()?.let {
                    dismissDialog = ProgressDialog(it)

                    // Read at show time from the element registered under
                    // "Common.LoadingToast.Notice".
                    val tips = findElementById("Common.LoadingToast.Notice").text

                    // TextUtils.isEmpty is true for null or "", and in that case the localized
                    // "phone_message_request" string is used instead.
                    dismissDialog?.setLoadingText(
                        if (TextUtils.isEmpty(tips)) MultiLangManager.getString("phone_message_request") else tips
                    )

                    dismissDialog?.show()
                }
            }

            // The dialog is dismissed only while showing, and the reference is then cleared, so a
            // second close does nothing.
            override fun close() {
                if (dismissDialog?.isShowing == true) {
                    dismissDialog?.dismiss()
                }
                dismissDialog = null
            }

        }

        ReplaceableUIManager.registerDefaultInterfaceImpl(loadingToastUIEvent)
        // After the default is registered, the loading toast event gets a back-press listener
        // whose handler does nothing.
        ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast")
            .registerActivityLikeListener(object : DefaultActivityLikeListener() {
                override fun onBackPressed() {
                }
            })

    }

}
//endregion
