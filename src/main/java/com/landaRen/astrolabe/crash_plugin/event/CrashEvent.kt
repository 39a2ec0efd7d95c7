/*
 * Wraps one crash report for the core event pipeline: the dump bytes and callback go to BaseEvent,
 * and getEvent builds the request JSON from the supplied params, an optional report ID and the
 * dump.
 */
package com.landaren.astrolabe.crash_plugin.event

import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.event.CrashServiceInfo
import com.landaren.astrolabe.core.plugin.IPlugin
import org.json.JSONObject

/**
 * 上报 Crash 事件
 */
class CrashEvent(
    plugin: IPlugin,
    private val params: Map<String, Any?>,
    private val dump: ByteArray?,
    callback: BaseCallback,
) : BaseEvent(
    plugin,
    CrashServiceInfo(),
    dump,
    callback
) {

    companion object {
        internal const val KEY_BUILD_ID = "BuildId"
        internal const val KEY_NETWORK = "NetWork"
        internal const val KEY_FORE_BACKGROUND = "ForeBackGround"
        internal const val KEY_USE_DURATION = "UseDurationSeconds"
        internal const val KEY_FREE_DISK_SIZE = "FreeDiskSize"
        internal const val KEY_FREE_MEMORY = "FreeMemory"
        internal const val KEY_CRASH_TYPE = "CrashType"
        internal const val KEY_CUSTOM_DATA = "CustomData"
    }

    /**
     * No plugin-specific fields are added, so everything travels in params.
     */
    override fun buildPluginData(): MutableMap<String, Any> = mutableMapOf()

    override fun getEvent(): JSONObject {
        // A ReportId of 42 yields "42", while a missing key or a null value yields null.
        val reportId = if (params["ReportId"] != null)
            params["ReportId"].toString()
        else null

        return buildRootRequestParams(
            CrashServiceInfo(),
            params,
            reportId,
            dump
        )
    }
}
