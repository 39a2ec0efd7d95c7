/*
 * Base for the alert UI event registered under "Common.Alert", which has no lifecycle presenter.
 * prepareUI looks up that event and registers a listener and three elements on it: notice, close
 * button and confirm button. showAlertUI runs prepareUI and then shows the interface by the same
 * id, so the elements exist before display. The same action is handed to the listener and to both
 * buttons.
 */
package com.dalvivex.sdk.platform.coordinator

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

abstract class AlertComboUIEvent: AbstractComboUIEvent<IUILifecycle>("Common.Alert") {
    override val lifecyclePresenter: IUILifecycle
        get() = IUILifecycle.NONE

    companion object {
        /**
         * Entry point for callers; action may be null.
         */
        fun showAlertUI(
            notice: String,
            confirmBtnText: String,
            hasCloseBtn: Boolean,
            action: IAlertAction?) {

            prepareUI(notice, confirmBtnText, hasCloseBtn, action)
            ReplaceableUIManager.showUserInterface("Common.Alert")
        }

        fun prepareUI(
            notice: String,
            confirmBtnText: String,
            hasCloseBtn: Boolean,
            action: IAlertAction?) {

            val alertComboUIEvent = ReplaceableUIManager.getInterfaceEvent(
                "Common.Alert"
            )
            // A new listener is registered on each call, bound to this call's action.
            alertComboUIEvent.registerActivityLikeListener(AlertPrepareUIListener(action))

            ComboElementFactory.baseElement(
                "Common.Alert.Notice",
                AlertNoticeElement,
                notice,
                true,
                null).let {
                alertComboUIEvent.elementsManager().registerElement(it)
            }

            // The close button gets hasCloseBtn where the notice and confirm button get true, and
            // it has empty text.
            ComboElementFactory.baseElement(
                "Common.Alert.CloseButton",
                AlertCloseButtonElement(action),
                "",
                hasCloseBtn,
                null
            ).let {
                alertComboUIEvent.elementsManager().registerElement(it)
            }

            ComboElementFactory.baseElement(
                "Common.Alert.ConfirmButton",
                AlertConfirmButtonElement(action),
                confirmBtnText,
                true,
                null
            ).let {
                alertComboUIEvent.elementsManager().registerElement(it)
            }
        }
    }
}
