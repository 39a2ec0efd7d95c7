package com.torvinor.support.basewebview

import android.content.Context
import android.webkit.WebView

/** The SDK's web view; its WebViewChromeClient shows full-screen video over the page. */
open class VideoEnabledWebView(context: Context) : WebView(context) {
    /** True while a video is shown full screen. */
    var isVideoFullscreen = false
}
