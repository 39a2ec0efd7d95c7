package com.landaren.astrolabe.crash_plugin.meta

import java.util.concurrent.ConcurrentHashMap

/** Key-value pairs the game sets, written into each crash report; a null key is ignored. */
class CallerCustomData {
    private val keys = ConcurrentHashMap<String, String>()

    fun setCustomKey(key: String?, value: String?) {
        if (key == null) return
        keys[key] = value ?: ""
    }

    fun getCustomKeys(): Map<String, String> = HashMap(keys)
}
