/*
 * Sends JSON bodies as signed POST requests through one shared OkHttp client that uses only
 * HTTP/1.1 and allows 60 seconds to connect and 60 seconds for a whole call. Each public entry
 * point turns its body into a string. buildRealCall then uses that one string for both the request
 * body and the signing headers, so the signature covers the exact text that is sent. Calls are
 * enqueued asynchronously, and their results reach the caller's ICallback through an
 * OkHttpCallback.
 */
package com.landaren.astrolabe.network

import com.landaren.astrolabe.log.getLog
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * @description 网络请求入口
 */
class RequestManager {

    private val okHttpClient: OkHttpClient

    init {
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .callTimeout(CALL_TIMEOUT, TimeUnit.SECONDS)
            .protocols(Collections.unmodifiableList(listOf(Protocol.HTTP_1_1)))
            .build()
    }

    /**
     * Sends a JSON array with fail-retry switched on and a maximum try count of
     * MAX_FAIL_RETRY_NUMBER (2), both passed to OkHttpCallback.
     */
    fun buildInternalCall(
        url: String,
        body: JSONArray,
        callback: ICallback?
    ) {
        getLog().i(TAG, "buildInternalCallV2: url: $url, body: $body, callback: $callback")
        val postBody = body.toString()
        buildRealCall(url, postBody)
            .enqueue(
                OkHttpCallback(
                    callback = callback,
                    maxTryTime = MAX_FAIL_RETRY_NUMBER,
                    isNeedFailRetry = NEED_FAIL_RETRY
                )
            )
    }

    /**
     * Same as buildInternalCall but for a JSON object, and it passes the retry flag as false
     * whatever NEED_FAIL_RETRY holds.
     */
    fun buildInternalCallV3(
        url: String,
        body: JSONObject,
        callback: ICallback?
    ) {
        getLog().i(TAG, "buildInternalCallV3: url: $url, body: $body, callback: $callback")
        val postBody = body.toString()
        buildRealCall(url, postBody)
            .enqueue(
                OkHttpCallback(
                    callback = callback,
                    maxTryTime = MAX_FAIL_RETRY_NUMBER,
                    isNeedFailRetry = false
                )
            )
    }

    /**
     * Only builds the Call and does not run it; the caller decides how to execute it.
     */
    private fun buildRealCall(url: String, postBody: String): Call {
        val requestBody = postBody.toByteArray().toRequestBody(JSON)
        val headers = appendSignHeader(postBody)
        val request = Request.Builder()
            .url(url)
            .apply {
                headers.forEach {
                    addHeader(it.key, it.value)
                }
            }
            .post(requestBody)
            .build()
        return okHttpClient.newCall(request)
    }

    /**
     * 中断所有请求
     */
    fun cancelAll() {
        // Acts on the shared client's dispatcher, so it cancels queued and running calls from both
        // entry points.
        okHttpClient.dispatcher.cancelAll()
    }

    /**
     * sign
     */
    private fun appendSignHeader(postBody: String): HashMap<String, String> {
        val contentMD5 = buildContentMd5(postBody)
        val sign = "hmac-sha1"
        val contentType = "application/json"
        // Whole seconds since the epoch, for example 12345678 ms gives "12345".
        val date = (System.currentTimeMillis() / 1_000).toString()

        // A linked map keeps insertion order, so headers are added to the request in exactly this
        // order.
        val headers = linkedMapOf(
            "cms-signature" to sign,
            "CONTENT-TYPE" to contentType,
            "CONTENT-MD5" to contentMD5,
            "DATE" to date
        )

        // Must run after the four entries above exist, because buildAuthorization reads them from
        // this map.
        headers["Authorization"] = buildAuthorization(headers)

        return headers
    }

    // 计算content md5 摘要
    private fun buildContentMd5(str: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(str.toByteArray())
        val digest = md5.digest()
        val sb = Base16.encode(digest)
        return sb.lowercase()
    }

    // 计算 track 签名
    private fun buildAuthorization(headers: Map<String, String>): String {
        // step 1
        val sb = StringBuilder()
            .append("POST").append("\n")
            .append(headers["CONTENT-MD5"]).append("\n")
            .append(headers["CONTENT-TYPE"]).append("\n")
            .append(headers["DATE"]).append("\n")
            .append(headers["cms-signature"])

        // The string signed is POST, MD5, content type, date and signature name joined by
        // newlines, with no trailing newline; changing the order or separators changes the result.
        return buildTrackSign(sb.toString())
    }

    // step 2
    private fun buildTrackSign(str: String): String {
        val tKey = "YOUR_HMAC_KEY"
        val secretKeySpec = SecretKeySpec(tKey.toByteArray(), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(secretKeySpec)
        val rawHmac = mac.doFinal(str.toByteArray())
        val bts = Base16.encode(rawHmac)
        return bts.lowercase()
    }

    companion object {
        private const val TAG = "RequestManager"

        private const val NEED_FAIL_RETRY = true
        private const val MAX_FAIL_RETRY_NUMBER = 2

        private const val CONNECT_TIMEOUT = 60L
        private const val CALL_TIMEOUT = 60L

        private val JSON = "application/json".toMediaType()

        /**
         * Lazily created singleton; Kotlin's default lazy initialisation is synchronized, so only
         * one instance is built.
         */
        val instance by lazy { RequestManager() }
    }
}
