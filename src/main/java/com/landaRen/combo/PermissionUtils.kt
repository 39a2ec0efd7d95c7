package com.landaren.combo

import android.app.AlarmManager
import android.content.Context
import android.os.Build

object PermissionUtils {

    /** Whether the app may schedule exact alarms (always so below Android 12). */
    fun hasAlarmPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }
}
