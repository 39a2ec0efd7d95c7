/*
 * Builds a game-log plugin whose engine type depends on the loaded transfer bridge, keeps it in
 * gamelogPlugin, and forwards start and report calls to it. Before buildPlugin runs, gamelogPlugin
 * is null and those calls do nothing. Each method first lets runtimeDirector take the call when
 * its numbered slot is redirected.
 */
package com.landaren.combo.apm.gamelog

import android.app.Application

import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.gamelog_plugin.EngineType
import com.landaren.astrolabe.gamelog_plugin.GameLogConfig
import com.landaren.astrolabe.gamelog_plugin.GameLogPlugin
import com.landaren.combo.ComboForUnreal
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.module.apm.IGameLogPluginListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object GameLogPluginImpl : IGameLogPluginListener {

    @JvmField
    var gamelogPlugin: GameLogPlugin? = null

    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun buildPlugin(context: Application?): BasePlugin {
        if (runtimeDirector?.isRedirect(0) == true) {
            return runtimeDirector?.invocationDispatch(0, this, *arrayOf(context)) as BasePlugin
        }

        // Unreal is chosen only when the loaded bridge is a ComboForUnreal; any other bridge, or a
        // null result, selects Unity.
        val engine = if (TransferBridgeFactory.loadITransferBridge() is ComboForUnreal)
            EngineType.Unreal else EngineType.Unity

        // Each call replaces the stored plugin, so start and report go to the latest one built.
        gamelogPlugin = GameLogPlugin(
            GameLogConfig.Builder().apply {
                setEngineType(engine)
            }.build()
        )
        return gamelogPlugin!!
    }

    override fun start() {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        gamelogPlugin?.start()
    }

    override fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: MutableMap<String, String>?
    ) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(
                2, this, *arrayOf(
                    logType, stackTrace, title, isHighPriority, customData
                )
            )
            return
        }
        gamelogPlugin?.report(logType, stackTrace, title, isHighPriority, customData)
    }

    private fun getGamelogEngine(context: Application?): String {
        if (runtimeDirector?.isRedirect(3) == true) {
            return runtimeDirector?.invocationDispatch(3, this, *arrayOf(context)) as String
        }

        // The result stays empty when context is null or the resource lookup fails.
        var engine = ""
        context?.apply {
            try {
                // getIdentifier returns 0 when apm_gamelog_plugin_engine is not defined in the
                // app's package, and getString(0) then throws, which the catch turns into a
                // printed stack trace.
                val engineId =
                    this.resources.getIdentifier(
                        "apm_gamelog_plugin_engine",
                        "string",
                        this.packageName.toString()
                    )
                engine = this.resources.getString(engineId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return engine
    }
}
