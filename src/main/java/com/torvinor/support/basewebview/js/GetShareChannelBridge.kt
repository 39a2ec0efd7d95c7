/*
 * Replies to the page with the share channels that ComboInternal reports as usable, under the key
 * platforms, with code 0 and an empty message.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONArray
import org.json.JSONObject

class GetShareChannelBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, webView, data, callback)
            return
        }
        // Only a null callback skips the reply here; an empty one still reaches callback, which
        // drops it.
        if (callback != null) {
            // With no share service or no channel text, the text of an empty JSON array is sent.
            val json = ComboInternal.shareInternal()?.usableShareChannel() ?: JSONArray().toString()
            callback(webView, callback, 0, "", mutableMapOf("platforms" to json))
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
