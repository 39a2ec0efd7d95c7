package com.landaren.astrolabe.gamelog_plugin

import com.landaren.astrolabe.shenhe.ShenHeConfig

/** The engine the game runs on, sent with each game log. */
enum class EngineType {
    Unity, Unreal
}

class GameLogConfig private constructor(val engineType: EngineType) {

    /** Storage and upload settings for the game logs, to be completed with area and URL. */
    fun gameLogConfigChange(): ShenHeConfig.Builder = ShenHeConfig.Builder()

    class Builder {
        private var engineType = EngineType.Unity

        fun setEngineType(engineType: EngineType) {
            this.engineType = engineType
        }

        fun build() = GameLogConfig(engineType)
    }
}
