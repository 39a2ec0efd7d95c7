/*
 * Holds one environment's settings, with Gson mapping the snake_case JSON keys onto these fields.
 * The url map is private, so callers reach it only through url, which throws when the key is
 * missing, or optUrl.
 */
package com.landaren.combo.config

import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap

data class EnvConfig(
    val env: Int,
    @SerializedName("app_id")
    val appId: Int,
    @SerializedName("app_key")
    val appKey: String,
    val horizontal: Boolean,
    val area: String,
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("cp_app_id")
    val gameBiz: String,
    @SerializedName("cp_app_key")
    val cpAppKey: String,
    @SerializedName("domain_prefix")
    val domainPrefix: String?,
    @SerializedName("api_sdk_domain")
    val apiSDKDomain: String?,
    @SerializedName("url")
    private val urls: ConcurrentHashMap<String, String>
) {

    /**
     * 按 key 取 url，不存在时抛出异常
     */
    fun url(key: String): String = urls[key]!!

    /**
     * Null-returning counterpart of url, for keys that may be absent.
     */
    fun optUrl(key: String): String? = urls[key]

    /**
     * 当前环境是否是海外
     */
    val isOversea get() = area == "os"
}
