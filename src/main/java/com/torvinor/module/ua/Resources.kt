package com.torvinor.module.ua

import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils

/**
 * The game's look of the agreement screens (colours, button art), read once from the optional
 * asset ua_game_resource.json; without it the screens use their built-in defaults.
 */
object Resources {
    @get:JvmName("gameResource")
    var gameResource: Map<String, String> = emptyMap()
        private set

    fun getGameResource(): Map<String, String> = gameResource

    fun loadConfig() {
        val text = try {
            ComboApplication.getContext().assets.open("ua_game_resource.json").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            return
        }
        gameResource = GsonUtils.toMaps<String>(text) ?: emptyMap()
    }
}
