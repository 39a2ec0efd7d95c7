package com.landaRen.sdk.webview.common.utils

import com.landaren.combo.bridge.TransferBridgeFactory

/** Sends a web view's messages to the game object named like the web view. */
object UnityUtils {
    @JvmStatic
    fun sendUnityMessage(gameObject: String?, method: String, msg: String?) {
        LogUtils.d("sendUnityMessage:$gameObject,$method,$msg")
        TransferBridgeFactory.loadITransferBridge().sendMessage(gameObject ?: "", method, msg ?: "")
    }
}
