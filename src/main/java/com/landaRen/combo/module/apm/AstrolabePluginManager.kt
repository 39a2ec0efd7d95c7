/*
 * Holds one optional crash listener and one optional game-log listener, registered from outside,
 * and passes plugin calls on to them. Registering again replaces the earlier listener. Each call
 * does nothing if no listener is set, so build calls then return null and no plugin is added.
 */
package com.landaren.combo.module.apm

import android.app.Application

import com.landaren.astrolabe.core.plugin.BasePlugin

object AstrolabePluginManager {

    /**
     * 外部注册时才会设置值，如果需要启用，需要主动修改插件配置
     */
    private var crashPluginListener: ICrashPluginListener? = null

    /**
     * 外部注册时才会设置值，如果需要启用，需要主动修改插件配置
     */
    private var gameLogPluginlistener: IGameLogPluginListener? = null

    fun registerCrashPluginListener(listener: ICrashPluginListener) {
        this.crashPluginListener = listener
    }

    fun registerGameLogPluginListener(listener: IGameLogPluginListener) {
        this.gameLogPluginlistener = listener
    }

    /**
     * A null here tells AstrolabeModule.start to skip the crash plugin.
     */
    fun buildCrashPlugin(): BasePlugin? {
        return this.crashPluginListener?.buildPlugin()
    }

    fun buildGameLogPlugin(context: Application?): BasePlugin? {
        return this.gameLogPluginlistener?.buildPlugin(context)
    }

    /**
     * Starts the crash listener first, then the game-log listener; a missing listener is skipped.
     */
    fun start() {
        this.crashPluginListener?.start()
        this.gameLogPluginlistener?.start()
    }

    fun setCustomData(key: String?, value: String?) {
        this.crashPluginListener?.setCustomData(key, value)
    }

    fun deleteUnsentReports() {
        this.crashPluginListener?.deleteUnsentReports()
    }

    fun gamelogReport(logType: String, stackTrace: String, title: String, isHighPriority: Boolean, customData: MutableMap<String, String>?) {
        this.gameLogPluginlistener?.report(logType, stackTrace, title, isHighPriority, customData)
    }

}
