package com.landaRen.sdk.webview.entity.event

import com.landaRen.sdk.webview.entity.EventData
import org.json.JSONObject

/** An event for the page: its type and data, sent as {"type": ..., "data": ...}. */
abstract class MiHoYoGameJSEvent<T : EventData> {
    @JvmField
    var data: T? = null

    abstract fun getType(): String

    fun toJSON(): JSONObject = JSONObject().put("type", getType()).put("data", data?.toJSON() ?: JSONObject())
}
