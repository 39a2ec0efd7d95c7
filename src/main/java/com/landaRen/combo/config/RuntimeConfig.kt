/*
 * Parses the JSON once at construction; lookups turn missing or empty strings into null, while
 * game throws.
 */
package com.landaren.combo.config

import org.json.JSONObject

data class RuntimeConfig(private val configString: String) {

    private val runtimeJson = JSONObject(configString)

    /**
     * Falls back to an empty object, so extensionValue returns null when ext is absent.
     */
    private val extensionJson = runtimeJson.optJSONObject("ext") ?: JSONObject()

    fun extensionValue(key: String): String? = extensionJson.optString(key).takeIf { it != "" }

    fun bbsAuthKey(): String? = runtimeJson.optString("bbs_auth_key").takeIf { it != "" }

    fun load(key: String): String? = runtimeJson.optString(key).takeIf { it != "" }

    fun game(): String = load("game")!!
}
