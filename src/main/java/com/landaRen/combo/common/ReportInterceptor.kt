/*
 * Wraps each call passing through it, records the outcome and sends it as an alarm event. After
 * the call proceeds, needReport filters it, the HTTP status picks an alarm code, and the trace
 * header and a parsed copy of the response body are gathered for reportNetworkAlarm. If the call
 * throws, the exception type picks a network error code, the same report path runs, and the
 * exception is rethrown. Subclasses can change filtering through needReport and see each event map
 * through callbackReport before it is sent.
 */
package com.landaren.combo.common

import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import com.landaren.combo.trace.KibanaAlarmConfig
import com.landaren.combo.trace.KibanaDataReport
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

/**
 *  网络监控
 */
open class ReportInterceptor : Interceptor {

    private val utf8 = Charset.forName("UTF-8")
    /**
     * Stored as network_data in place of the body when the body's first bytes look like binary
     * data.
     */
    private val binaryTips = "binary content"

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        var response: Response? = null
        var exception: Exception? = null
        var networkErrCode: NetworkErrCode = NetworkErrCode.NO_ERROR
        var kibanaAlarmCode: KibanaAlarmCode = KibanaAlarmCode.CODE_SUCCESS
        var statusCode = "0"
        var errMsg = ""
        var responseData: Any? = null
        var tkReqId = ""
        var requestUrl = ""

        try {
            response = chain.proceed(request)
            // A skipped call returns its response untouched, and its body is never buffered.
            if (!needReport(request, response, null)) {
                return response
            }

            statusCode = response.code.toString()
            val httpCode = response.code
            // Only exactly 200 counts as success: 404 maps to 4XX, 503 to 5XX, and 204 or 302 fall
            // through to CODE_NET_OTHER.
            kibanaAlarmCode = if (httpCode == 200) {
                KibanaAlarmCode.CODE_SUCCESS
            } else if (httpCode in 400..499) {
                KibanaAlarmCode.CODE_NET_4XX
            } else if (httpCode in 500..599) {
                KibanaAlarmCode.CODE_NET_5XX
            } else {
                KibanaAlarmCode.CODE_NET_OTHER
            }
            if (kibanaAlarmCode != KibanaAlarmCode.CODE_SUCCESS) {
                requestUrl = request.url.toUrl().toString()
                errMsg = "status_code:${statusCode},url:${requestUrl}"
            }

            val responseHeaders = response.headers
            // Holds the string form of the header's value list, such as "[abc]", or empty when the
            // header is absent.
            tkReqId = if(responseHeaders.toMultimap().containsKey("x-trace-id")) responseHeaders.toMultimap()["x-trace-id"].toString() else ""

            val responseBody = response.body
            // Compressed bodies are skipped, because their raw bytes would not decode as text.
            if (!bodyEncoded(response.headers) && responseBody != null) {
                // Peek the buffer to handle large or binary data.
                val source = responseBody.source()
                // This loads the whole body into the source's buffer, and the clone read below
                // leaves that buffer intact so the caller can still consume the body.
                source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer

                var charset = utf8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(utf8) ?: utf8
                }

                // An unknown length (-1) is still parsed; only an explicit zero length leaves
                // responseData null.
                if (responseBody.contentLength() != 0L) {
                    responseData = if (isPlaintext(buffer)) {
                        try{
                            val json =  buffer.clone().readString(charset)
                            JSONObject(json)
                        }catch (e : JSONException){
                            JSONObject().apply { put("json_error", e.message) }
                        }
                    } else {
                        binaryTips
                    }
                }
            }
            // On this path networkErrCode is still NO_ERROR; only the alarm code carries the HTTP
            // outcome.
            reportNetworkAlarm(kibanaAlarmCode.code, errMsg, tkReqId, request.url.toUrl().toString(), statusCode, networkErrCode.code, responseData)
            return response

        } catch (e: Exception) {
            exception = e
            // When the failure came after proceed, such as while buffering the body, the response
            // body is closed before the exception is reported.
            response?.body?.close()
        }

        // The check runs with a null response, so the config sees a null status code for failed
        // calls.
        if (needReport(request, null, exception)) {
            // UnknownHostException and SocketTimeoutException are IOExceptions, so they must be
            // matched before the IOException branch.
            networkErrCode = when (exception) {
                is RouteException -> NetworkErrCode.ROUTE_EXCEPTION
                is UnknownHostException -> NetworkErrCode.HOST_EXCEPTION
                is SocketTimeoutException -> NetworkErrCode.TIMEOUT_EXCEPTION
                is IOException -> NetworkErrCode.IO_EXCEPTION
                else -> NetworkErrCode.UNKONOWN_EXCEPTION
            }
            kibanaAlarmCode = if (networkErrCode != NetworkErrCode.NO_ERROR) KibanaAlarmCode.CODE_NET_EXCEPTION else kibanaAlarmCode
            reportNetworkAlarm(kibanaAlarmCode.code, exception?.message.toString(), tkReqId, request.url.toUrl().toString(), statusCode, networkErrCode.code, responseData)
        }
        // The original exception reaches the caller whether or not it was reported.
        throw exception!!
    }

    open fun needReport(request: Request, response: Response?, exception: Exception?): Boolean {
        // Only the exact header value "true" skips reporting.
        if ("true".equals(request.header("skip_report"))) {
            return false
        }
        return KibanaAlarmConfig.needReport(response?.code, request.url.toUrl().toString())
    }


    /**
     * Builds the event map from the request details. URLs containing neither of the two domain
     * substrings get CODE_NET_EXCEPTION as the alarm code and DOMAIN_EXCEPTION as
     * network_error_code, whatever the call's real outcome.
     */
    private fun reportNetworkAlarm(alarmCode: Int, msg: String, tkReqId: String, reqUrl: String, reqStatusCode: String, reqErrCode: String, responseData: Any?) {
        var errCode = alarmCode
        var reportEvent : MutableMap<String, Any?>? = null
        var reportCode = 0
        var reportMsg = ""

        // Requests outside the own domains are reported as domain exceptions
        if (!reqUrl.contains("mihoyo") && !reqUrl.contains("hoyoverse")) {
            errCode = KibanaAlarmCode.CODE_NET_EXCEPTION.code
            reportEvent =  mutableMapOf<String, Any?>(
                "tk_request_id" to tkReqId,
                "network_url" to reqUrl,
                "network_status_code" to reqStatusCode,
                "network_error_code" to NetworkErrCode.DOMAIN_EXCEPTION.code,
                "network_data" to responseData)
            reportCode = errCode
            reportMsg = msg
        } else {
            reportEvent = mutableMapOf<String, Any?>(
                "tk_request_id" to tkReqId,
                "network_url" to reqUrl,
                "network_status_code" to reqStatusCode,
                "network_error_code" to reqErrCode,
                "network_data" to responseData)
            reportCode = errCode
            reportMsg = msg
        }

        // Subclasses see the map before "module" is added.
        callbackReport(reportEvent)

        reportEvent["module"] = "network"
        KibanaDataReport.getInstance().alarm(reportCode, reportMsg, reportEvent)

    }

    /**
     * Judges a body as text by decoding at most 16 code points from its first 64 bytes and
     * rejecting any control character that is not whitespace.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // A 10-byte body copies all 10 bytes; a 1 KB body copies only the first 64.
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Tab, newline and carriage return pass here, because they count as whitespace.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            // A multi-byte character cut off by the 64-byte limit also lands here, so such a body
            // is treated as binary.
            return false // Truncated UTF-8 sequence.
        }

    }

    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        // A missing header or "identity" gives false; "gzip" gives true.
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    /**
     * Does nothing by default; overrides receive the event map while it can still be changed
     * before sending.
     */
    open fun callbackReport(reportDataMap: Map<String, Any?>) {

    }

}
