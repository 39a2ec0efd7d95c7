/*
 * Forwards local push events to the game. The three receive cases all pass the entity JSON
 * unchanged to one game notification function, so the game can tell them apart only by the
 * payload. Clear results reach the game not at all and are only logged.
 */
package com.torvinor.module.push.impl

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.PushConst
import com.torvinor.module.push.impl.localpush.LocalPushManager
import com.landaren.combo.framework.InvokeNotify

/**
 * Tells the game of each local notification that fires while it runs or that the player taps.
 */
class OnActivityInitLocalCallback : LocalPushManager.LocalPushCallback {
    override fun onReceiveForwardTime(json: String) = notifyGame(json)

    override fun onReceiveForwardApp(json: String) = notifyGame(json)

    override fun onReceiveBackApp(json: String) = notifyGame(json)

    override fun onClearSuccess() {
        ComboLog.d("clear local notification success")
    }

    override fun onClearFailed(msg: String?) {
        ComboLog.w("clear local notification failed: $msg")
    }

    private fun notifyGame(json: String) {
        InvokeNotify.notify(PushConst.FuncName.NOTIFY_RECEIVE_LOCAL_PUSH, json)
    }
}
