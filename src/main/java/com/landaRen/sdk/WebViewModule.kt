/*
 * Bridges the combo framework to the web view layer: volume changes go to WebViewVolume, game
 * entry notifies PreloadManager, and the other lifecycle hooks do nothing. Its Dispatcher answers
 * every named call with a -10 "no such method" error, through an indexed callback for invoke or as
 * a JSON string for invokeReturn.
 */
package com.landaRen.sdk

import android.app.Application
import com.torvinor.support.basewebview.WebViewVolume
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IWebViewModule
import org.json.JSONObject

object WebViewModule : IWebViewModule, IGameLifecycle{

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Params that are null or not valid JSON fall back to an empty object instead of
            // throwing.
            val jsonParams: JSONObject = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            // A negative index sends no reply; index 3, for example, gets code -10 through
            // DefaultInvokeCallback.
            if(index >= 0) {
                val callback = DefaultInvokeCallback(index, "")
                callback.callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val jsonParams: JSONObject = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            // Unlike invoke, this message names the Dispatcher class rather than combo.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }
    }

    override fun setWebViewVolume(volume: Int) {
        WebViewVolume.setWebViewVolume(volume)
    }

    override fun onGameEnter(userId: String, region: String) {
        PreloadManager.notifyEnterGame()
    }

    override fun init(context: Application) {

    }

    override fun onGameExit() {
    }

    override fun onGameInit() {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {

    }

}
