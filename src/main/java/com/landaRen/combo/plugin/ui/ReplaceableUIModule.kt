/*
 * Bridges the game's "ui" module calls to the SDK's replaceable UI events. Dispatcher.invoke
 * parses the params, switches on the function name and answers through a DefaultInvokeCallback.
 * replace and restore add or drop a BridgeProxyUIEvent in ReplaceableUIManager; show, close and
 * back_pressed then reach either that proxy or the SDK default for the id. show_alert and
 * show_confirm open CommonUIManager's default dialogs and report the pressed button back to the
 * game.
 */
package com.landaren.combo.plugin.ui

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.INormalCallback
import com.torvinor.module.platform.CommonUIManager
import org.json.JSONObject

/**
 * Module "ui": the game takes over SDK UI events (they then reach it as OnShowUI/OnCloseUI/
 * OnUpdateUI messages and it answers their elements by action index), or has the SDK show its own.
 */
object ReplaceableUIModule : IComboModuleInterfaceRoot {
    /**
     * All setup is left to CommonUIManager.registerCommonUIEvents; the environment and language
     * setters do nothing.
     */
    override fun init(context: Application) {
        CommonUIManager.registerCommonUIEvents()
    }

    override fun setEnvironment(env: Int) = Unit

    override fun setLanguage(lang: String) = Unit

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Missing or malformed params become an empty object, so each opt lookup below falls
            // back to its default.
            val json = try {
                JSONObject(params ?: "{}")
            } catch (e: Exception) {
                JSONObject()
            }
            // Tagged "ui/" plus the function name, the callback answers the game's call with this
            // index.
            val callback = DefaultInvokeCallback(index, "ui/$functionName")
            val eventName = json.optString("event_name")
            // Answers the game with code 0 for the confirming button and 1 for the other one.
            val answer = object : INormalCallback {
                override fun onSuccess(message: String) = callback.callbackSuccess(message)
                override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message ?: "")
            }
            try {
                when (functionName) {
                    "replace" -> {
                        // From here on getInterfaceEvent for this id returns the proxy instead of
                        // the default, until restore removes it.
                        ReplaceableUIManager.registerReplaceInterfaceImpl(BridgeProxyUIEvent(eventName))
                        callback.callbackSuccess("")
                    }
                    "restore" -> {
                        ReplaceableUIManager.unregisterReplaceInterfaceImpl(eventName)
                        callback.callbackSuccess("")
                    }
                    "invoke" -> {
                        // Throws IllegalStateException when nothing is registered under the id;
                        // the catch below answers it with -1.
                        val event = ReplaceableUIManager.getInterfaceEvent(eventName)
                        if (event is BridgeProxyUIEvent) {
                            // Only proxy events take actions by index; action_index defaults to 0
                            // and params to an empty object.
                            event.invokeWithActionIndex(json.optInt("action_index"), json.optString("params", "{}"), callback)
                        } else {
                            callback.callback(-1, "$eventName is not replaced by the game")
                        }
                    }
                    "show" -> {
                        ReplaceableUIManager.showUserInterface(eventName)
                        callback.callbackSuccess("")
                    }
                    "close" -> {
                        ReplaceableUIManager.closeUserInterface(eventName)
                        callback.callbackSuccess("")
                    }
                    "back_pressed" -> {
                        ReplaceableUIManager.getInterfaceEvent(eventName).onBackPressed()
                        callback.callbackSuccess("")
                    }
                    "show_toast" -> {
                        ReplaceableUIManager.showToast(json.optString("message"))
                        callback.callbackSuccess("")
                    }
                    "show_alert" -> CommonUIManager.showDefaultAlert(
                        json.optString("notice"), json.optString("confirm_text"), json.optBoolean("has_close", true),
                        object : CommonUIManager.IAlertAction {
                            // cb, when given, is answered first; answer then reports the button to
                            // the game.
                            override fun onCloseButtonClick(json: JSONObject, cb: INormalCallback?) {
                                cb?.callback(1, null)
                                answer.callback(1, "close")
                            }

                            override fun onConfirmButtonClick(json: JSONObject, cb: INormalCallback?) {
                                cb?.callback(0, null)
                                answer.callback(0, "confirm")
                            }

                            override fun onBackPressed() = Unit
                        })
                    "show_confirm" -> CommonUIManager.showDefaultConfirm(
                        json.optString("notice"), json.optString("left_text"), json.optString("right_text"),
                        object : CommonUIManager.IConfirmAction {
                            override fun onLeftButtonClick(json: JSONObject, cb: INormalCallback?) {
                                cb?.callback(1, null)
                                answer.callback(1, "left")
                            }

                            override fun onRightButtonClick(json: JSONObject, cb: INormalCallback?) {
                                cb?.callback(0, null)
                                answer.callback(0, "right")
                            }

                            override fun onBackPressed() = Unit
                        })
                    else -> callback.callback(-10, "no such method: $functionName found in combo.")
                }
            } catch (e: Exception) {
                // Any exception from the branches above, such as an unregistered id, is answered
                // as -1 with its message or, lacking one, its string form.
                callback.callback(-1, e.message ?: e.toString())
            }
        }

        /**
         * No function is served synchronously: every name gets a -10 JSON reply.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }
}
