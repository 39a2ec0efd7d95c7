/*
 * Defines a plugin's lifecycle. setUp connects it to a context and a dispatcher, then init, start,
 * stop and destroy follow in turn. onEvent hands over an event for dispatch, and getID is
 * documented as the unique identifier.
 */
package com.landaren.astrolabe.core.plugin

import android.content.Context
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.event.IEventDispatch

interface IPlugin {

    /**
     * ID 即唯一标识
     */
    fun getID(): Int

    /**
     * 插件名
     */
    fun getNAME(): String

    /**
     * 版本号
     */
    fun getVERSION(): String

    /**
     * 连接分发中心
     */
    fun setUp(context: Context, dispatch: IEventDispatch)

    /**
     * 插件准备好（setUp）之后，开始安装
     */
    fun init()

    /**
     * 插件已经完成安装，即插即用
     */
    fun start()

    /**
     * 暂时歇会
     */
    fun stop()

    /**
     * 另起炉灶吧
     */
    fun destroy()

    /**
     * In BasePlugin this forwards to the dispatcher stored by setUp.
     */
    fun onEvent(event: BaseEvent)
}
