/*
 * Holds the Application after init, keeps a short trail of created activities and opens named
 * SharedPreferences; top-level helpers tell whether this is the main process and format the
 * current UTC time.
 */
package com.landaren.astrolabe.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Process
import com.landaren.astrolabe.core.common.Params
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object BaseUtils {
    private var app: Application? = null

    /** Names of the activities created since start, oldest first, at most 20. */
    private val pages = ArrayDeque<String>()

    fun init(application: Application) {
        // A second init is ignored, so the lifecycle callbacks are registered only once.
        if (app != null) return
        app = application
        // Only onActivityCreated does any work; the interface requires the other callbacks, so
        // they are left empty.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Guarded by the same lock as getCurrentActivityPathInfo, which may read the trail
                // from another thread.
                synchronized(pages) {
                    pages.addLast(activity.javaClass.name)
                    // When a 21st name arrives, the oldest one is dropped, so only the last 20
                    // remain.
                    if (pages.size > 20) pages.removeFirst()
                }
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The page history, joined by " -> ". */
    fun getCurrentActivityPathInfo(): String = synchronized(pages) { pages.joinToString(" -> ") }

    /**
     * Null until init has run.
     */
    fun getCustomSPImpl(name: String): SharedPreferences? = app?.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** A debug build reports to the dev service. */
    fun isServiceEnvDebug(): Boolean = Params.App.compileType == "debug"
}

fun Application.isMainProcess(): Boolean {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
    // If the process list is unavailable, or this pid is not in it, the process is treated as the
    // main one.
    val name = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: return true
    // The default name of an app's main process is its package name.
    return name == packageName
}

/** Now, in UTC, as 2020-05-05T08:30:38Z. */
val occurTimestamp: String
    get() = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
