package com.torvinor.support.basewebview

import android.app.Activity
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Passes page progress and new/closed windows to its callbacks, and shows a page's full-screen
 * video in the given parent view, over the web view.
 */
class WebViewChromeClient(private val activity: Activity, private val webView: VideoEnabledWebView) : WebChromeClient() {

    interface WindowCallback {
        fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean
        fun onCloseWindow(view: WebView)
    }

    private var progressCallback: ProgressCallback? = null
    private var windowCallback: WindowCallback? = null
    private var videoParent: ViewGroup? = null
    private var videoView: View? = null
    private var videoCallback: CustomViewCallback? = null

    fun setProgressCallback(callback: ProgressCallback?) {
        progressCallback = callback
    }

    fun setWindowCallback(callback: WindowCallback?) {
        windowCallback = callback
    }

    fun isVideoFullscreen(): Boolean = webView.isVideoFullscreen

    fun setVideoShowParentView(parent: ViewGroup?) {
        videoParent = parent
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressCallback?.onProgressChanged(view, newProgress)
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean =
        windowCallback?.onCreateWindow(view, isDialog, isUserGesture, resultMsg) ?: false

    override fun onCloseWindow(window: WebView) {
        windowCallback?.onCloseWindow(window)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val parent = videoParent ?: activity.window.decorView as ViewGroup
        videoView = view
        videoCallback = callback
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.isVideoFullscreen = true
    }

    override fun onHideCustomView() {
        val view = videoView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        videoCallback?.onCustomViewHidden()
        videoView = null
        videoCallback = null
        webView.isVideoFullscreen = false
    }
}
