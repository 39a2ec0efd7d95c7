/*
 * Holds one map of report fields, seeded from KibanaDataReportUtils.create(), and passes it to
 * KibanaDataReportUtils on each start, success or failure report. Every call reuses and updates
 * that same map.
 */
package com.dalvivex.sdk.platform.common.utils

import java.io.Serializable

class BusinessDataReportClient : Serializable {

    private val dataMap: HashMap<String, Any?> = HashMap(KibanaDataReportUtils.create())

    fun reportStarting(scene: String, message: String = "") {
        dataMap["scene"] = scene
        // Drops params and result from any earlier report so they aren't sent with this start.
        dataMap.remove("params")
        dataMap.remove("result")
        KibanaDataReportUtils.handleMessage(dataMap, message)
    }

    fun reportSuccess(
        scene: String,
        message: String,
        result: String? = "",
        params: String? = ""
    ) {
        dataMap["scene"] = scene
        dataMap["params"] = params ?: ""
        dataMap["result"] = result ?: ""
        KibanaDataReportUtils.handleMessage(dataMap, message)
    }

    fun reportFailure(
        scene: String,
        throwable: Throwable?,
        message: String? = "",
        params: String? = ""
    ) {
        // Unlike reportSuccess, result is not reset here, so a value from an earlier report stays
        // in the map.
        dataMap["params"] = params ?: ""
        dataMap["scene"] = scene
        KibanaDataReportUtils.handleThrowable(dataMap, throwable, message)
    }

    fun setData(vararg pairs: Pair<String, Any?>) {
        KibanaDataReportUtils.addData(dataMap, *pairs)
    }
}
