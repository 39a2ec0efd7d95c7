/*
 * Forwards UI show, close and update notifications, each with a string payload from the caller, to
 * a message bridge. Each public method picks one event name from EventName and passes it to
 * notifyInternal, which logs and sends it through the bridge returned by TransferBridgeFactory.
 * Every method first checks m__m: if it is set and isRedirect reports true for that method's index
 * (0 to 3), the call goes to invocationDispatch and the normal body is skipped.
 */
package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object UIEventNotify {
    @JvmField
    var m__m: RuntimeDirector? = null

    private object EventName {
        const val SHOW_UI = "OnShowUI"

        const val CLOSE_UI = "OnCloseUI"

        const val ON_UPDATE_UI = "OnUpdateUI"
    }

    fun notifyShowEvent(params: String) {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, params)
                return
            }
        }

        notifyInternal(EventName.SHOW_UI, params)
    }

    fun notifyHideEvent(params: String) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, params)
                return
            }
        }

        notifyInternal(EventName.CLOSE_UI, params)
    }

    fun notifyUpdateEvent(params: String) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, params)
                return
            }
        }

        notifyInternal(EventName.ON_UPDATE_UI, params)
    }

    private fun notifyInternal(notifyEventName: String, param: String) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, notifyEventName, param)
                return
            }
        }

        LogUtils.d(
            "combo_invoke send UI event notify to " +
                    "Unity"
        )
        // The first argument is a fixed target name shared by all three events, so only the event
        // name and the payload differ between calls.
        TransferBridgeFactory.loadITransferBridge().sendMessage(
            "MiHoYoSDKUIEvent",
            notifyEventName, param
        )
    }


}
