/*
 * Adds the reply path for bridges. callback packs a result code, a message and a data map into a
 * JSON object, then runs it in the WebView as a call to a page function named by the caller.
 * checkData turns the map into JSON, and CALLBACK_NAME limits which names may be called.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

abstract class BaseCallbackBridge : BaseBridge() {
    @Throws(CloneNotSupportedException::class)
    override fun clone(): BaseBridge {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && true == runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY) as BaseBridge
        } else super.clone() as BaseBridge
    }

    fun callback(webView: WebView?, callback: String?, code: Int, msg: String?, data: Map<String, Any?>?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, webView, callback, code, msg, data)
            return
        }
        val json = JSONObject()
        json.put("retcode", code)
        json.put("message", if (msg.isNullOrEmpty()) "" else msg)
        json.put("data", checkData(data))
        // The reply is dropped when there is no callback name or the name is not a dotted
        // identifier path. So window.app.done gets through, but cb() does not, and neither does
        // the empty name that a message without a callback field yields.
        if (callback == null || !CALLBACK_NAME.matches(callback)) return
        webView?.let {
            // Hand the result back to the page's JS callback on the UI thread
            it.post { it.loadUrl("javascript:$callback($json)") }
        }
    }

    private fun checkData(data: Map<String, Any?>?): JSONObject {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && true == runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, data) as JSONObject
        } else {
            val json = JSONObject()
            data?.keys?.forEach {
                // Null values are stored as empty strings, so {a=null, b=1} becomes
                // {"a":"","b":1}, and a null map yields an empty object.
                if (data[it] == null) {
                    json.put(it, "")
                } else {
                    json.put(it, data[it])
                }
            }
            json
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        private val CALLBACK_NAME = Regex("^[A-Za-z_\$][\\w\$]*(\\.[A-Za-z_\$][\\w\$]*)*\$")
    }
}
