package com.landaren.astrolabe.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Success is an HTTP 2xx whose JSON body has retcode 0. A transport failure is tried again, up to
 * maxTryTime more times, when isNeedFailRetry.
 */
class OkHttpCallback(
    private val callback: ICallback?,
    private val maxTryTime: Int,
    private val isNeedFailRetry: Boolean
) : Callback {
    private var tried = 0

    override fun onFailure(call: Call, e: IOException) {
        if (isNeedFailRetry && tried < maxTryTime && !call.isCanceled()) {
            tried++
            call.clone().enqueue(this)
            return
        }
        callback?.onFail(e.message ?: "request failed", e)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { it.body?.string() ?: "" }
        val retcode = runCatching { JSONObject(body).optInt("retcode", -1) }.getOrDefault(-1)
        if (response.isSuccessful && retcode == 0) {
            callback?.onSuccess(body)
        } else {
            callback?.onFail("http ${response.code}, body: $body", null)
        }
    }
}
