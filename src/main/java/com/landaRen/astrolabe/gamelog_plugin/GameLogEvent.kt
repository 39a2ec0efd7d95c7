/*
 * Wraps one game log entry as a BaseEvent. The constructor values are copied into the plugin data
 * map under the fixed keys in the companion, together with the symbol id read from Params each
 * time the map is built. customData is handed back unchanged through customData().
 */
package com.landaren.astrolabe.gamelog_plugin

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.ApmServiceInfo
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.plugin.IPlugin

class GameLogEvent(
    plugin: IPlugin,
    private val logType: String,
    private val stackTrace: String,
    private val title: String,
    private val engineType: String,
    private val customData: Map<String, String>?
) : BaseEvent(plugin, ApmServiceInfo(), baseCallback = BaseCallback.easyLogCallback) {
    override fun customData(): Map<String, String>? {
        return customData
    }

    override fun buildPluginData(): MutableMap<String, Any> {
        return HashMap<String, Any>().apply {
            this[KEY_LOG_TYPE] = logType
            this[KEY_STACK_TRACE] = stackTrace
            this[KEY_TITLE] = title
            this[KEY_ENGINE_TYPE] = engineType
            this["SymbolId"] = Params.App.symbolId
        }
    }

    companion object{
        const val KEY_LOG_TYPE = "LogType"
        const val KEY_STACK_TRACE = "StackTrace"
        const val KEY_TITLE = "Title"
        const val KEY_ENGINE_TYPE = "EngineType"
    }
}
