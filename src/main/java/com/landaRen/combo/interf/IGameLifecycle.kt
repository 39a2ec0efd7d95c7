/*
 * Lifecycle hooks inherited by the notice, pay and push modules.
 */
package com.landaren.combo.interf

interface IGameLifecycle {
    /**
     * 游戏初始化完成
     */
    fun onGameInit()

    /**
     * 玩家进入游戏
     */
    fun onGameEnter(userId: String, region: String)

    /**
     * 玩家退出游戏
     */
    fun onGameExit()
}
