/*
 * Download module. The game reports its download's start, progress, end and stop as function names
 * with JSON params, and each one becomes a LiveService action sent through DownloadHandler. The
 * module needs no setup and has no calls that return a value.
 */
package com.torvinor.module.download

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IDownloadModule
import org.json.JSONObject

/**
 * Module "download": the game reports its download's start, progress and end, shown by LiveService
 * as a notification that keeps the process alive.
 */
object DownloadModule : IDownloadModule {

    /**
     * Setup, environment and language changes do nothing for this module.
     */
    override fun init(context: Application) {}

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null or invalid params give an empty object, so the title and content become "".
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            val title = json.optString("notification_title")
            val content = json.optString("notification_content")
            val handler = DownloadHandler.getInstance()
            // Each known name maps to one Action. Only update_progress sends a progress value.
            when (functionName) {
                "start_live" -> handler.send(Action.START_LIVE, title, content)
                "update_progress" -> handler.send(Action.UPDATE_PROGRESS, title, content, json.optDouble("notification_progress", 0.0))
                "finish" -> handler.send(Action.FINISH, title, content)
                "stop_live" -> handler.send(Action.STOP_LIVE, title, content)
                else -> if (index >= 0) {
                    // An unknown name is answered with code -10 only when the callback index is 0
                    // or more.
                    DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // No call here returns a value, so every name gets the -10 JSON error.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher.javaClass.name}\"}"
        }
    }
}
