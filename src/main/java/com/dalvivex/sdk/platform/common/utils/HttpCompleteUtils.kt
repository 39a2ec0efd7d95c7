/*
 * Turns a parameter map into a JSON OkHttp request body, optionally adding the game key and a
 * signature computed with the game's app key from SdkConfig. The complete path adds game_key,
 * signs, merges ext and then serializes with GsonUtils. The generate* path signs with OSTools and
 * serializes with a Gson instance that leaves HTML characters unescaped. Both paths add entries to
 * the caller's map.
 */
package com.dalvivex.sdk.platform.common.utils

import com.google.gson.GsonBuilder
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.config.SdkConfig
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 根据游戏配置生成请求信息辅助
 */
class HttpCompleteUtils {
    companion object {

        @Suppress("UNCHECKED_CAST")
        fun completeNotSign(params: MutableMap<String, *>): RequestBody {
            return complete(params as MutableMap<String, Any?>, null, false)
        }

        @Suppress("UNCHECKED_CAST")
        fun completeSign(params: MutableMap<String, *>): RequestBody {
            return complete(params as MutableMap<String, Any?>, null, true)
        }

        @Suppress("UNCHECKED_CAST")
        fun completeSign(params: MutableMap<String, *>, ext: MutableMap<String, *>): RequestBody {
            return complete(params as MutableMap<String, Any?>, ext as MutableMap<String, Any?>, true)
        }

        /**
         * Because sign is computed before ext is merged, ext fields are not covered by it, and an
         * ext key named game_key or sign overwrites the value set here.
         */
        fun complete(params: MutableMap<String, Any?>, ext: MutableMap<String, Any?>?, needSign: Boolean): RequestBody {
            // 添加 game key
            params.put("game_key", SdkConfig.getInstance().gameConfig?.gameKey)

            // 添加 sign
            if (needSign) {
                // The signature covers params that already contain game_key.
                params.put("sign", Tools.sign(params, SdkConfig.getInstance().gameConfig?.appKey))
            }

            // 将 ext 的字段添加至 params 中
            ext?.apply {
                this.forEach {
                    params[it.key] = it.value
                }
            }

            // 转换成请求对象
            return GsonUtils.toString(params).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }

        fun generateSign(params: MutableMap<String, Any?>): String {
            return OSTools.sign(params, SdkConfig.getInstance().gameConfig?.appKey)
        }

        fun generateRequestBody(params: MutableMap<String, Any?>): RequestBody {
            val gson = GsonBuilder().disableHtmlEscaping().create()
            // If serialization throws, the body becomes an empty string instead of the exception
            // reaching the caller.
            val str = try {
                gson.toJson(params)
            } catch (e: Exception) {
                ""
            }
            return (str ?: "").toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }

        fun generateSignedRequestBody(params: MutableMap<String, Any?>): RequestBody {
            // Unlike complete, this adds no game_key, so the signature covers only the caller's
            // own entries.
            params.put("sign", generateSign(params))
            return generateRequestBody(params)
        }
    }
}
