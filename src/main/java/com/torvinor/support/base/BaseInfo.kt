package com.torvinor.support.base

import com.torvinor.support.base.utils.AppContextUtils

/** Process-wide state of the support layer: whether the game finished its init, and its UI resources. */
class BaseInfo private constructor() {
    /** True once the game reported its init done; device ids are only read from then on. */
    var isInit = false
        private set

    private var gameResource: Map<String, String>? = null

    fun gameInit() {
        isInit = true
    }

    /** The game's UI overrides (colours...) from the asset sdk/image/common/config_combo.json. */
    fun getGameResource(): Map<String, String> =
        gameResource ?: Tools.getConfigMapJson(AppContextUtils.appContext, "config_combo.json").also { gameResource = it }

    companion object {
        private val instance = BaseInfo()

        @JvmStatic
        fun getInstance(): BaseInfo = instance
    }
}
