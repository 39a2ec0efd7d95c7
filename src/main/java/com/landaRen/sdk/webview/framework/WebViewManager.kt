/*
 * A single shared instance builds VideoEnabledWebViews with JavaScript, DOM storage, gesture-free
 * media playback and multiple windows turned on, and tears them down.
 */
package com.landaRen.sdk.webview.framework

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.torvinor.support.basewebview.VideoEnabledWebView

/** Makes the game's web views with their settings, and frees them. */
class WebViewManager private constructor() {
    companion object {
        private val INSTANCE = WebViewManager()

        @JvmStatic
        fun getInstance(): WebViewManager = INSTANCE
    }

    fun getWebView(activity: Activity): VideoEnabledWebView {
        val webView = VideoEnabledWebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.setSupportMultipleWindows(true)
        return webView
    }

    fun onDestroy(webView: WebView?) {
        // A null web view is ignored.
        webView ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        // By now the view is off its parent; loading stops before destroy() frees it.
        webView.stopLoading()
        webView.destroy()
    }
}
