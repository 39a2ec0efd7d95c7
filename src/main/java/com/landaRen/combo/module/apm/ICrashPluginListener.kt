/*
 * Lets outside code provide the crash plugin and handle its start, custom data and unsent dumps.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

interface ICrashPluginListener {

    /**
     * 建立插件
     */
    fun buildPlugin(): BasePlugin?

    /**
     * 启动插件
     */
    fun start()

    /**
     * 设置自定义数据
     */
    fun setCustomData(key: String?, value: String?)

    /**
     * 删除未上传的数据
     */
    fun deleteUnsentReports()
}
