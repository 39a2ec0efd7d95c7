/*
 * Drives LiveService through start intents, which the service uses to keep the process alive with
 * a notification while the game downloads. It also reports whether this app's process is in the
 * foreground.
 */
package com.torvinor.module.download

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.torvinor.openapi.ComboApplication

/**
 * Drives LiveService, which keeps the process alive with a notification while the game downloads.
 */
class DownloadHandler private constructor() {

    /**
     * The context is read from ComboApplication on every access instead of being stored.
     */
    private val context: Context get() = ComboApplication.getContext()

    /**
     * Each call starts LiveService with the action under STATE and the title, content and progress
     * as extras. Actions other than progress updates send 0.0.
     */
    fun send(action: Action, title: String?, content: String?, progress: Double = 0.0) {
        val intent = Intent(context, LiveService::class.java)
            .putExtra(LiveService.STATE, action)
            .putExtra("notification_title", title)
            .putExtra("notification_content", content)
            .putExtra("notification_progress", progress)
        context.startService(intent)
    }

    fun isAppForeground(): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses can be null, and orEmpty turns that into false. The result is true
        // only when this package's process has IMPORTANCE_FOREGROUND.
        return am.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    companion object {
        private val instance = DownloadHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
