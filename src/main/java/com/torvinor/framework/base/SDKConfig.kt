package com.torvinor.framework.base

import android.app.Activity
import com.torvinor.openapi.ComboApplication

/**
 * The SDK's view of the running game: the activity its screens open over.
 */
class SDKConfig private constructor() {

    /** The foreground activity, else the game's own (ComboApplication.setGameActivity). */
    val activity: Activity
        get() = ComboApplication.getCurrentActivity()

    companion object {
        @get:JvmName("instance")
        val instance = SDKConfig()

        fun getInstance(): SDKConfig = instance
    }
}
