package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.plugin.IPlugin

/** The reporting plugin and SDK version, sent with every event. */
class APMInfo(private val plugin: IPlugin) {
    fun getApmInfo(): Map<String, Any> = mapOf(
        "PluginId" to plugin.getID(),
        "PluginName" to plugin.getNAME(),
        "PluginVersion" to plugin.getVERSION(),
        "SDKVersion" to Astrolabe.sdkVersion
    )
}
