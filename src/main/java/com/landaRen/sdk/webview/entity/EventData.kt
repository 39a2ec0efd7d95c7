package com.landaRen.sdk.webview.entity

import org.json.JSONObject

/** Data of an event that the game sends to a page. */
interface EventData {
    fun toJSON(): JSONObject?
}
