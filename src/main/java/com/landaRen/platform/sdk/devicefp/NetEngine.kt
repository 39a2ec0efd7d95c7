/*
 * Wraps one shared OkHttp client for the SDK's JSON endpoints. Each request method takes an
 * IConverter and a CommonCallback. The IConverter turns the typed request into body text and turns
 * the response's data field into the result type. syncPostRequest blocks and calls back on the
 * calling thread, while beginPostRequest and beginGetRequest enqueue the call and call back on
 * OkHttp's threads. All three treat any status other than 200, or a missing body, as failure.
 */
package com.landaren.platform.sdk.devicefp

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

object NetEngine {

    /**
     * Reading this before setEnv throws UninitializedPropertyAccessException.
     */
    lateinit var netEnv: Env

    fun setEnv(env: Env) {
        netEnv = env
    }

    /**
     * Created on first use and shared by every request, so connections and threads are pooled.
     */
    private val client: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    /**
     * requestToString builds the body text. stringToResponse receives only the text of the
     * response's data field, and any exception it throws is turned into onFailure.
     */
    interface IConverter<T, R> {
        fun requestToString(request: T): String

        @Throws(RuntimeException::class, JSONException::class)
        fun stringToResponse(response: String): R
    }

    interface CommonCallback<T> {
        fun onSuccess(response: T)
        fun onFailure(exception: Exception)
    }

    /**
     * Subclasses need to implement only onSuccess. Failures are just printed as stack traces.
     */
    abstract class DefaultCommonCallback<T>: CommonCallback<T> {
        override fun onFailure(exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * This blocks until the response arrives, so it must run off the main thread, where Android
     * forbids network access.
     */
    @Throws(IOException::class)
    fun <T, R> syncPostRequest(
        urlPath: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val requestBody = converter.requestToString(requestParams).toRequestBody()

        val request = Request.Builder()
            .url(urlPath)
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()
        val response: Response = try {
            client.newCall(request).execute()
        } catch (e: Exception) {
            // Timeouts, refused connections and other call errors go to onFailure instead of
            // propagating.
            return callback.onFailure(e)
        }
        // Only exactly 200 succeeds, so 201 or 204 fail too. The body is closed here because it
        // will not be read.
        if (response.code != 200) {
            response.close()
            callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
            return
        }
        // string() reads the whole body and closes it, so the success path needs no explicit
        // close.
        val responseStr = response.body?.string()
        if (responseStr == null) {
            callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
            return
        }
        // A body that is not a JSON object becomes onFailure. A missing data field hands the
        // converter empty text.
        try {
            val json    = JSONObject(responseStr)
            val dataStr = json.optString("data")
            callback.onSuccess(converter.stringToResponse(dataStr))
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }


    /**
     * Same steps as syncPostRequest, but the call is enqueued. This returns at once, and the
     * callback runs later on an OkHttp background thread.
     */
    fun <T, R> beginPostRequest(
        urlPath: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val requestBody = converter.requestToString(requestParams).toRequestBody()

        val request = Request.Builder()
            .url(urlPath)
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()

        NetEngine.realCall(
            request = request,
            callback = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code != 200) {
                        response.close()
                        callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                        return
                    }
                    val responseStr = response.body?.string()
                    if (responseStr == null) {
                        callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                        return
                    }
                    try {
                        val dataStr = JSONObject(responseStr).optString("data")
                        callback.onSuccess(converter.stringToResponse(dataStr))
                    } catch (e: Exception) {
                        callback.onFailure(e)
                    }
                }
            }
        )
    }

    /**
     * No body is sent, so requestParams and converter.requestToString are ignored. Any query must
     * already be in urlPath.
     */
    fun <T, R> beginGetRequest(
        urlPath: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val request = Request.Builder()
            .url(urlPath)
            .get()
            .addHeader("Content-Type", "application/json")
            .build()


        NetEngine.realCall(
            request = request,
            callback = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code != 200) {
                        response.close()
                        callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                        return
                    }
                    val responseStr = response.body?.string()
                    if (responseStr == null) {
                        callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                        return
                    }
                    try {
                        val dataStr = JSONObject(responseStr).optString("data")
                        callback.onSuccess(converter.stringToResponse(dataStr))
                    } catch (e: Exception) {
                        callback.onFailure(e)
                    }
                }
            }
        )
    }

    /**
     * Enqueues on the shared client's dispatcher, which invokes the Callback when the call
     * completes or fails.
     */
    private fun realCall(request: Request, callback: Callback) {
        client.newCall(request).enqueue(callback)
    }


}
