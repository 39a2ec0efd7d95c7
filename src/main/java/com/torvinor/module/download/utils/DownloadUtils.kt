/*
 * Helpers for the download module: find the app's launcher activity class, send a "download_live"
 * analytics event with account data added, pick a notification small icon, and tell whether the
 * app is in the foreground, in the background or not running. Each function first reads the shared
 * m__m RuntimeDirector. If m__m is set and isRedirect returns true for that function's index (0 to
 * 3), the arguments go to invocationDispatch and its result is returned instead of running the
 * body.
 */
package com.torvinor.module.download.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * All four functions here share this. While it is null, every function runs its own body.
 */
@JvmField
var m__m: RuntimeDirector? = null

/**
 * Returns the class of the first launcher activity whose package is this app's own. Returns null
 * if none matches or if the lookup throws.
 */
fun getLauncherActivity(context: Context): Class<*>? {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
        return runtimeDirector.invocationDispatch(0, null, context) as Class<*>?
    }
    try {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // The query covers every activity that answers MAIN with the LAUNCHER category, and these
        // can belong to other packages, so the package check below is needed.
        val list = context.packageManager.queryIntentActivities(intent, 0)
        list.take(list.size).forEach { resolveInfo ->
            if (resolveInfo.activityInfo.packageName == context.packageName) {
                // A failure in Class.forName is caught below, and the function then returns null.
                return Class.forName(resolveInfo.activityInfo.name)
            }
        }
    } catch (e: Exception) {
        LogUtils.d("getLauncherActivity error ,e:" + e.message)
    }
    return null
}


fun kibanaReport(type: String, ext: Map<String, Any>? = null) {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
        runtimeDirector.invocationDispatch(1, null, type, ext)
        return
    }
    // ext is merged after model and type, so an ext entry with either key replaces it. For
    // example, type "start" with ext {"type" to "retry"} reports type "retry".
    val map: MutableMap<String, Any> = mutableMapOf("model" to "download_live", "type" to type)
    if (ext != null) {
        map.putAll(ext)
    }

    // Account fields are added last and only when non-empty. They override ext keys with the same
    // name, but an empty openId leaves any ext "open_id" in place.
    val accountChannelInternal = ComboInternal.accountChannelInternal()
    val openId = accountChannelInternal.loginData?.openId
    if (!TextUtils.isEmpty(openId)) {
        map["open_id"] = openId!!
    }

    val roleId = accountChannelInternal.roleId
    if (!TextUtils.isEmpty(roleId)) {
        map["uid"] = roleId!!
    }

    val serverId = accountChannelInternal.serverId
    if (!TextUtils.isEmpty(serverId)) {
        map["region"] = serverId!!
    }
    KibanaDataReport.getInstance().report(map)
}


fun getSmallIconId(context: Context): Int {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
        return runtimeDirector.invocationDispatch(2, null, context) as Int
    }
    // Here 0 means no resource: getIdentifier returns 0 when combo_download_icon is not a drawable
    // in this package, and an exception also leaves it at 0.
    var smallIcon = 0
    try {
        smallIcon = context.resources.getIdentifier(
            "combo_download_icon",
            "drawable",
            context.applicationInfo.packageName
        )
    } catch (e: Exception) {
        ComboLog.w("getSmallIconId error", e)
    }
    // Falls back to the application's own icon from its ApplicationInfo when the dedicated
    // drawable is missing.
    if (smallIcon == 0) {
        smallIcon = context.applicationInfo.icon
    }
    return smallIcon
}


/**
 * 0 进程杀死了
 * 1 应用在前台运行
 * 2 应用在后台运行
 */
fun isAppAlive(context: Context): Int {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
        return runtimeDirector.invocationDispatch(3, null, context) as Int
    }
    // 获取activitymanager
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    // Looks at up to 20 tasks. Index 0 is the most recent task, so a match there counts as
    // foreground.
    val runningTasks = activityManager.getRunningTasks(20)
    if (runningTasks.isNotEmpty() && runningTasks[0].topActivity!!.packageName == context.applicationInfo.packageName) {
        return 1
    }
    // Task 0 only gets here if it did not match. A match on any later task means the app is in the
    // background.
    runningTasks.forEach {
        if (it.topActivity!!.packageName == context.applicationInfo.packageName) {
            return 2
        }
    }
    return 0
}
