/*
 * Answers the page's request for HTTP headers. It copies H.header, adds the game biz value from
 * SDKInfo and a JSON content type, and replies with code 0 and an empty message.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.base.H
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class GetHttpHeaderBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, webView, data, callback)
            return
        }
        // toMutableMap builds a new map, so the two added keys do not go into H.header itself.
        val map = H.header.toMutableMap()
        map["x-rpc-game_biz"] = SDKInfo.gameBiz()
        map["Content-Type"] = "application/json"
        callback(
            webView, callback, 0, "", map
        )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
