/*
 * Posts the given parameters, plus the stored area, as JSON to the monitor path of the current
 * environment's host, through one shared instance.
 */
package com.landaren.astrolabe.shenhe.monitor

import android.content.Context
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.network.RequestManager
import org.json.JSONObject

/** Sends the SDK's own health points (tags, errors, sizes) to the monitor service. */
class Monitor private constructor() {
    private var area = ""

    fun init(context: Context, area: String) {
        this.area = area
    }

    fun monitor(params: Map<String, String>) {
        val body = JSONObject(params).put("area", area)
        // With a null callback, the outcome of the post is not reported to the caller.
        RequestManager.instance.buildInternalCallV3(IServiceInfo.switchEnv() + "apm/monitor", body, null)
    }

    fun monitorException(tag: String, e: Exception) {
        // toString carries only the exception class and message, not its stack trace.
        monitor(mapOf("report_tag" to tag, "error_stack_message" to e.toString()))
    }

    companion object {
        @JvmField
        val instance = Monitor()

        @JvmStatic
        fun getInstance() = instance
    }
}
