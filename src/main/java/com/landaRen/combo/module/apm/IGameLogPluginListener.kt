/*
 * Lets outside code provide the game-log plugin, start it, and receive reports passed on by
 * AstrolabePluginManager.
 */
package com.landaren.combo.module.apm

import android.app.Application

import com.landaren.astrolabe.core.plugin.BasePlugin

interface IGameLogPluginListener {

    /**
     * 建立插件
     */
    fun buildPlugin(context: Application?): BasePlugin?

    /**
     * 启动插件
     */
    fun start()

    /**
     * isHighPriority is true when the incoming report's priority was 0.
     */
    fun report(logType: String, stackTrace: String, title: String, isHighPriority: Boolean, customData: MutableMap<String, String>?)
}
