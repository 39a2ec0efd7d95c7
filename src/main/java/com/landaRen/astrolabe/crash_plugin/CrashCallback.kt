package com.landaren.astrolabe.crash_plugin

/** Told of each crash report with the fields parsed from its tombstone. */
interface CrashCallback {
    fun onCrash(type: Enum<CrashType>, crashInfo: Map<String, String>)
}
