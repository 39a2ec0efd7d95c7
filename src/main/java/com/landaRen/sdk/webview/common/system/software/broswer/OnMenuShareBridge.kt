package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.landaRen.sdk.webview.common.utils.UnityUtils
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * The page asks to share: the game object of the web view gets OnGetWebViewShare with the page's
 * data and callback name; the game answers through WebViewHandler.shareCallback.
 */
class OnMenuShareBridge(private val name: String?) : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val msg = JSONObject().put("callback", callback ?: "").put("data", data ?: JSONObject())
        UnityUtils.sendUnityMessage(name, "OnGetWebViewShare", msg.toString())
    }
}
