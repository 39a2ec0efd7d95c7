/*
 * Replies to the page with the current WebView volume from WebViewVolume under the key volume,
 * using code 0 and an empty message.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.WebViewVolume
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class GetVolumeBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, webView, data, callback)
            return
        }
        // A null callback skips the reply; an empty one still goes on to callback, which drops it
        // for failing the name check.
        if (callback != null) {
            callback(
                webView,
                callback,
                0,
                "",
                mutableMapOf("volume" to WebViewVolume.getsWebViewVolume())
            )
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
