package com.dalvivex.sdk.platform.module.web.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.dalvivex.sdk.platform.common.utils.DialogHelper
import com.dalvivex.sdk.platform.module.web.webclient.BaseWebClient
import com.torvinor.support.basewebview.js.JsBridge

/**
 * The account web page: a header with back, title and close over a WebView driven by the page
 * type's client. Type 8 (pay limit) is a bare page that closes itself, so it has no header.
 * The page's script reaches the SDK's bridges through MiHoYoSDKInvoke; a loading dialog shows
 * while a page loads.
 */
@SuppressLint("SetJavaScriptEnabled")
class ExWebView(context: Context, type: Int, title: String?, client: BaseWebClient) : LinearLayout(context) {

    private val header = SimpleHeaderView(context, title ?: "")

    val webView: WebView = WebView(context)

    init {
        orientation = VERTICAL
        if (type != 8) {
            addView(header, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, header.resources.displayMetrics.density.times(48).toInt()))
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(JsBridge(webView), "MiHoYoSDKInvoke")
        val loading = DialogHelper(context as Activity)
        client.subscriber = object : BaseWebClient.LoadUrlSubscriber {
            override fun onStart() {
                loading.showDialog()
            }

            override fun onError(url: String?) {
                loading.dismissDialog()
            }

            override fun finish(view: WebView?, url: String?) {
                loading.dismissDialog()
            }

            override fun updateTitle(title: String?) {
                header.setHeader(title ?: "")
            }
        }
        webView.webViewClient = client
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setBackOnClickListener(listener: View.OnClickListener) {
        header.backListener = { listener.onClick(header) }
    }

    fun setCloseOnClickListener(listener: View.OnClickListener) {
        header.closeListener = { listener.onClick(header) }
    }

    /** Goes back in the page history; false when there is none left. */
    fun onBackPressed(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
