package com.landaren.astrolabe.crash_plugin.logic

import com.landaren.astrolabe.utils.BaseUtils

/**
 * A Unity game may keep running after a Java crash and raise the same crash again and again. Each
 * crash is recorded in "crash_record" by its type and stack (to the time of its last upload); a
 * crash already uploaded in this process is not uploaded again now: its tombstone stays for the
 * check of local dumps at the next start.
 */
object UnityMultiUploadLogic {
    private val processStart = System.currentTimeMillis()

    /** True when this pipeline must stop and keep the tombstone. */
    fun doUnityMultiUploadLogic(logPath: String, parsedMap: Map<String, String>, isReStartUpload: Boolean): Boolean {
        val records = BaseUtils.getCustomSPImpl("crash_record") ?: return false
        val stack = parsedMap["java stacktrace"] ?: parsedMap["backtrace"] ?: logPath
        val key = (parsedMap["Crash type"] + ":" + stack).hashCode().toString()
        if (!isReStartUpload && records.getLong(key, 0L) >= processStart) {
            return true
        }
        records.edit().putLong(key, System.currentTimeMillis()).apply()
        return false
    }
}
