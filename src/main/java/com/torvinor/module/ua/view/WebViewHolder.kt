package com.torvinor.module.ua.view

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Keeps the agreement pages' WebView for reuse: a page takes it (or a new one) and gives it back,
 * blanked and detached, when the page goes away.
 */
class WebViewHolder private constructor() {
    private var idle: WebView? = null

    @Synchronized
    fun getWebView(context: Context): WebView = idle?.also { idle = null } ?: WebView(context)

    @Synchronized
    fun onDestroy(webView: WebView?) {
        webView ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.loadUrl("about:blank")
        idle = webView
    }

    companion object {
        private val instance = WebViewHolder()

        fun getInstance(): WebViewHolder = instance
    }
}
