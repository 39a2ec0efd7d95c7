package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.support.basewebview.VideoEnabledWebView
import com.torvinor.support.basewebview.common.view.BaseContentWebView

/**
 * Web view of the notice dialog: the page draws its own frame, so the navigation bar stays hidden;
 * its close and back buttons, when shown, go to the Action.
 */
@SuppressLint("SetJavaScriptEnabled")
class ExWebView(
    context: Context,
    trackType: Int,
    private val baseUrl: String,
    private val client: WebViewClient
) : BaseContentWebView(context) {

    interface Action {
        fun onClose()
        fun onBack()
    }

    private var action: Action? = null

    init {
        webViewTrackType = trackType
        createWebParentView()
        navigationBar.visibility = View.GONE
        ivLoading.visibility = View.GONE
        webParentLayout.setBackgroundDrawable(null)
        setCloseOnClickListener { action?.onClose() }
        setBackOnClickListener { action?.onBack() }
    }

    override fun initWebView(context: Context): WebView {
        return VideoEnabledWebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = client
        }
    }

    fun setAction(action: Action) {
        this.action = action
    }

    fun hideCover() {
        closeCoverView()
    }
}
