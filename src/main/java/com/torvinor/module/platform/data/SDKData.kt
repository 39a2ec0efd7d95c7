package com.torvinor.module.platform.data

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig

/** The process's combo session: the logged-in user, the entered role and the init config. */
class SDKData private constructor() {
    val gameData = GameData()
    var userData: UserData? = null
    var initData = InitData()

    /** The channel's settings (game biz, keys) of the current environment. */
    fun getChannelParams(): EnvConfig = ConfigCenter.currentConfig()

    companion object {
        private val instance = SDKData()
        fun getInstance(): SDKData = instance
    }
}

/** What the combo init config turns on. */
class InitData(val protocol: Boolean = false, val enableUserCenter: Boolean = false)
