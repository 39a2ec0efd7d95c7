package com.torvinor.module.push

import android.app.ActivityManager
import android.content.Context
import com.torvinor.framework.base.SDKConfig
import com.landaren.combo.framework.ComboInternal

/**
 * Account, app-state and launcher lookups that the push module needs.
 */
object PushUtils {

    @JvmStatic
    fun getRoleId(): String? = ComboInternal.accountChannelInternal().roleId

    /** The region is the game server id of the current role. */
    @JvmStatic
    fun getRegion(): String? = ComboInternal.accountChannelInternal().serverId

    /** True while the game's activity exists and is not finishing. */
    @JvmStatic
    fun isMainActivityAlive(context: Context): Boolean {
        val activity = runCatching { SDKConfig.instance.activity }.getOrNull() ?: return false
        return !activity.isFinishing
    }

    @JvmStatic
    fun isAppForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    @JvmStatic
    fun getLauncherActivity(context: Context): Class<*>? =
        com.torvinor.module.download.utils.getLauncherActivity(context)
}
