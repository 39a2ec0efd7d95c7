/*
 * Sends unsolicited events over the transfer bridge as OnNotificationCallback messages, with no
 * call index. The map and pair overloads build a JSON object and pass its text, while the string
 * overload passes its text unchanged. All of them end in notifyInternal, which wraps the text as
 * {"event":name,"param":text}, so param is a JSON string, not a nested object.
 */
package com.landaren.combo.framework

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONObject

object InvokeNotify {

    fun notify(notifyEventName: String, data: Map<String, Any?>) {
        notify(notifyEventName, *data.map { it.key to it.value }.toTypedArray())
    }

    fun notify(notifyEventName: String, vararg data: Pair<String, Any?>) {

        val objParam = JSONObject().apply {
            data.forEach {
                // putOpt skips an entry whose value is null, so such keys are absent from the sent
                // object.
                putOpt(it.first, it.second)
            }
        }
        notifyInternal(notifyEventName, objParam.toString())
    }

    fun notify(notifyEventName: String, singleProperty: String) {
        notifyInternal(notifyEventName, singleProperty)
    }

    private fun notifyInternal(notifyEventName: String, param: String) {
        JSONObject().apply {
            putOpt("event", notifyEventName)
            putOpt("param", param)
        }.toString().also {
            LogUtils.d("combo_invoke send OnNotificationCallback callback to Unity: $notifyEventName [$param]")
            TransferBridgeFactory.loadITransferBridge()
                .sendMessage("MiHoYoSDK", "OnNotificationCallback", it)
        }
    }

}
