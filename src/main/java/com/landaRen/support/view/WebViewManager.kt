package com.landaRen.support.view

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Preloads pages into an off-screen web view so that they show at once later (browser cache),
 * and frees web views.
 */
class WebViewManager private constructor() {
    private var cached: WebView? = null

    /** Loads url in an off-screen web view; with isDestroy the previous one is freed first. */
    fun cacheUrl(activity: Activity, url: String?, isDestroy: Boolean): WebView? {
        if (url.isNullOrEmpty()) return null
        if (isDestroy) {
            onDestroy(cached)
            cached = null
        }
        val webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        cached = webView
        return webView
    }

    fun onDestroy(webView: WebView?) {
        webView ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.destroy()
        if (webView === cached) cached = null
    }

    companion object {
        private val instance = WebViewManager()

        @JvmStatic
        fun getInstance(): WebViewManager = instance
    }
}
