/*
 * Receives messages from page script through postMessage and dispatches them. JsFactory picks a
 * bridge from the message's type field. The same text is then parsed again for its data object and
 * callback name before invoke runs. Parse failures are logged and give null, so a bad message
 * yields either no bridge or a bridge called with null arguments.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class JsBridge(val webView: WebView) {
    @JavascriptInterface
    fun postMessage(msg: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, msg)
            return
        }
        LogUtils.d("js bridge post message : $msg")
        // JsFactory returns null for an empty, unparsable or unknown-type message, and then
        // nothing runs and the page gets no reply.
        JsFactory.create(msg)?.invoke(webView, getData(msg), getCallback(msg))
    }

    private fun getData(msg: String?): JSONObject? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && true == runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, msg) as JSONObject?
        } else if (TextUtils.isEmpty(msg)) {
            null
        } else try {
            JSONObject(msg).optJSONObject("data")
        } catch (e: Exception) {
            LogUtils.e("get data error,msg : $msg , e : $e")
            null
        }
    }

    private fun getCallback(msg: String?): String? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && true == runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, msg) as String?
        } else if (TextUtils.isEmpty(msg)) {
            null
        } else try {
            // optString gives an empty string, not null, when the callback field is missing.
            JSONObject(msg).optString("callback")
        } catch (e: Exception) {
            LogUtils.e("get callback error,msg : $msg , e : $e")
            null
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
