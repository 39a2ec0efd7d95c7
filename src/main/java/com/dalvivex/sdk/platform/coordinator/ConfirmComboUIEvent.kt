/*
 * Builds and shows a confirmation dialog through the replaceable UI manager under the
 * "Common.Confirm" id. The companion's prepare step fetches that interface event, attaches a
 * back-press listener and registers three elements on its elements manager: a notice, a left
 * button and a right button. showConfirmUI runs that preparation before asking the manager to
 * display the same id, so the elements exist when the UI appears. Back press and the left button
 * both go to the action's cancel callback, and the right button goes to its confirm callback.
 */
package com.dalvivex.sdk.platform.coordinator

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IActivityLikeListener
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * 带确认按钮的ui
 */
abstract class ConfirmComboUIEvent : AbstractComboUIEvent<IUILifecycle>("Common.Confirm") {
    companion object {
        /**
         * 带确认功能前的准备工作
         */
        fun prepare(
            notice: String,
            leftBtnText: String,
            rightBtnText: String,
            action: IConfirmAction?
        ) {
            // This id must match the one given to the superclass constructor and to
            // showUserInterface, or the elements would land on an event other than the one
            // displayed.
            val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")
            // new a listener object
            interfaceEvent.registerActivityLikeListener(object : IActivityLikeListener {
                override fun onBackPressed() {
                    // With a null action, back press and both button callbacks do nothing.
                    action?.onCancel()
                }
            })
            val manager = interfaceEvent.elementsManager()
            val noticeElem = ComboElementFactory.baseElement(
                "Common.Confirm.Notice",
                { _, _ -> },
                notice, // notice text
                true,
                null
            )
            manager.registerElement(noticeElem)

            val leftBtnElem = ComboElementFactory.baseElement(
                "Common.Confirm.LeftButton",
                { _, _ -> action?.onCancel() },
                leftBtnText, // button text
                true,
                null
            )
            manager.registerElement(leftBtnElem)

            val rightBtnElem = ComboElementFactory.baseElement(
                "Common.Confirm.RightButton",
                { _, _ -> action?.onConfirm() },
                rightBtnText, // button text
                true,
                null
            )
            manager.registerElement(rightBtnElem)
        }

        /**
         * 准备并展示确认弹窗
         */
        fun showConfirmUI(
            notice: String,
            leftBtnText: String,
            rightBtnText: String,
            action: IConfirmAction?
        ) {
            prepare(notice, leftBtnText, rightBtnText, action)
            ReplaceableUIManager.showUserInterface("Common.Confirm")
        }
    }

    /**
     * Returns the NONE constant on every read, so this event supplies no lifecycle presenter
     * behaviour.
     */
    override val lifecyclePresenter: IUILifecycle get() = IUILifecycle.NONE
}
