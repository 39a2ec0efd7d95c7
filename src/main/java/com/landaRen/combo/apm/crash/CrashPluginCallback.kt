package com.landaren.combo.apm.crash

import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.log.log

/** Logs each crash report that the crash plugin sends. */
class CrashPluginCallback : CrashCallback {
    override fun onCrash(type: Enum<CrashType>, crashInfo: Map<String, String>) {
        log.i("CrashPluginCallback", "crash reported: ${type.name}, time: ${crashInfo["Crash time"]}")
    }
}
