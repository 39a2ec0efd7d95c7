package com.landaRen.sdk.webview.common.system.software.broswer

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaRen.sdk.webview.common.utils.UnityUtils
import com.landaRen.sdk.webview.entity.event.MiHoYoGameJSEvent

/**
 * The page's channel to the game ("messageHandlers"): page messages and uniwebview:// urls go to
 * the game object of the web view as OnGetWebViewMessage; game events go to the page's
 * window.MiHoYoGameJSSDK.receiveEvent({type, data}).
 */
class JsBridge(private val activity: Activity, private val webView: WebView) {
    @Volatile
    private var stopped = false

    @JavascriptInterface
    fun postMessage(msg: String?) {
        jsCallNative(MiHoYoWebview.getNameByWebView(webView), msg)
    }

    fun jsCallNative(name: String?, msg: String?) {
        LogUtils.d("jsCallNative:$name,$msg")
        UnityUtils.sendUnityMessage(name, "OnGetWebViewMessage", msg)
    }

    fun callMiHoYoGameJS(event: MiHoYoGameJSEvent<*>) {
        if (stopped) return
        val js = "javascript:window.MiHoYoGameJSSDK&&MiHoYoGameJSSDK.receiveEvent(${event.toJSON()})"
        webView.post { webView.loadUrl(js) }
    }

    /** The web view is going away: no more events go to the page. */
    fun onWebDialogStop() {
        stopped = true
    }
}
