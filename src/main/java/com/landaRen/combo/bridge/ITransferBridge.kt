package com.landaren.combo.bridge

import android.app.Activity

/**
 * The game engine's side of the SDK: the game inits it with its activity, and the SDK sends the
 * game its messages through it.
 */
interface ITransferBridge {
    fun init(activity: Activity)

    fun sendMessage(gameObject: String, funcName: String, message: String)

    fun currentActivity(): Activity
}
