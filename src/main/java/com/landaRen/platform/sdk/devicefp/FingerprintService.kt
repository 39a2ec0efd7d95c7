/*
 * Fetches device-fingerprint data from a host's device-fp API through NetEngine, which strips the
 * top-level data field before the converters here see it. loadPropertiesList sends an async GET
 * and parses that data into ConfigInfo with Gson. fetchFingerprint collects extension parameters
 * on a worker thread, posts them with the caller's identifiers, and returns device_fp to the
 * caller on the main thread.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONException
import org.json.JSONObject

object FingerprintService {

    /**
     * The callback runs on an OkHttp worker thread, not the main thread. The empty requestParams
     * and requestToString go unused because beginGetRequest sends no body.
     */
    fun loadPropertiesList(host: String, platform: String, callback: NetEngine.CommonCallback<ConfigInfo>) {
        val url = "${host}/device-fp/api/getExtList?platform=${platform}"

        NetEngine.beginGetRequest(urlPath = url, requestParams = "", callback = callback, converter = object: NetEngine.IConverter<String, ConfigInfo> {

            override fun requestToString(request: String): String {
                return request
            }

            override fun stringToResponse(response: String): ConfigInfo {
                return Gson().fromJson(response, ConfigInfo::class.java)
            }

        })
    }

    fun fetchFingerprint(
        context: Context,
        host: String,
        deviceId: String,
        devicefp: String,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        extProperties: ArrayList<String>,
        requireParams: CommonRequiredParams,
        callback: NetEngine.CommonCallback<String>
    ) {

        val handler = Handler(Looper.getMainLooper())

        // Collecting extension parameters and the blocking syncPostRequest both run here, off the
        // main thread. The Handler then moves each result back to the main looper.
        Thread {
            /**
             * 这里拿到拓展参数 map
             * 再单独包一层请求去获取 device_fp
             */
            val extParamsMap = requireParams.processExtensionParams(context, extProperties)
            val requestJson = JSONObject().apply {
                put("device_id", deviceId)
                put("seed_id", seedId)
                put("seed_time", seedTime)
                put("platform", platform)
                put("device_fp", devicefp)
                put("app_name", appName)
                // ext_fields is sent as a string holding serialized JSON, not as a nested object,
                // so the server gets it quoted.
                put("ext_fields", JSONObject(extParamsMap as Map<*, *>).toString())
            }
            val url = "${host}/device-fp/api/getFp"
            NetEngine.syncPostRequest(urlPath = url, requestParams = requestJson, callback = object: NetEngine.CommonCallback<String> {
                override fun onSuccess(response: String) {
                    handler.post {
                        callback.onSuccess(response = response)
                    }
                }
                override fun onFailure(exception: Exception) {
                    handler.post {
                        callback.onFailure(exception = exception)
                    }
                }
            }, converter = object: NetEngine.IConverter<JSONObject, String> {

                override fun requestToString(request: JSONObject): String {
                    return request.toString()
                }

                @Throws(JSONException::class)
                override fun stringToResponse(response: String): String {
                    val responseJson = JSONObject(response)

                    // This receives the data field as text, so {"data":{"device_fp":"X"}} yields
                    // X. A missing device_fp yields an empty string. A missing data field gives
                    // empty text, which JSONObject rejects, so the call ends in onFailure.
                    return responseJson.optString("device_fp")
                }

            })
        }.start()
    }
}
