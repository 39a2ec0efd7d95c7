package com.torvinor.support.basewebview

import android.webkit.WebView

/** Told of a page's loading progress (0-100). */
interface ProgressCallback {
    fun onProgressChanged(view: WebView?, newProgress: Int)
}
