/*
 * Launches a WebActivity for a web view, then forwards carrier calls to it. While the web view's
 * activity is not a WebActivity, show() starts one with the name, the direction under
 * "oritentation" and a binder around the web view's global layout listener. Once it is a
 * WebActivity, show only refreshes the back setting, and hide, setFrame and close go to that
 * activity.
 */
package com.landaRen.sdk.webview.framework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landaRen.sdk.webview.common.view.ContentWebView
import com.landaRen.sdk.webview.entity.GameFrame
import com.landaRen.sdk.webview.framework.activity.WebActivity
import com.torvinor.support.basewebview.ObjectWrapperForBinder

/**
 * Shows the web view in a WebActivity turned to the url's win_direction. The activity takes the
 * holder by name and sets itself as the web view's activity.
 */
class ActivityCarrier(
    private val activity: Activity,
    private val name: String,
    private val backEnabled: Boolean,
    private val direction: String
) : BaseCarrier() {
    private var contentWebView: ContentWebView? = null

    private fun webActivity(): WebActivity? = contentWebView?.activity as? WebActivity

    override fun setWebView(contentWebView: ContentWebView) {
        this.contentWebView = contentWebView
    }

    override fun show() {
        webActivity()?.let {
            it.setBackEnabled(backEnabled)
            return
        }
        val extras = Bundle()
        // Skipped when setWebView hasn't run, so the activity then starts without the listener
        // extra.
        contentWebView?.let { extras.putBinder("global_listener", ObjectWrapperForBinder(it.getGlobalLayoutListener(activity))) }
        activity.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("webview_name", name)
                .putExtra("oritentation", direction)
                .putExtras(extras)
        )
    }

    override fun hide() {
        webActivity()?.hide()
    }

    override fun setFrame(gameFrame: GameFrame) {
        webActivity()?.setFrame(gameFrame)
    }

    override fun close() {
        webActivity()?.close()
        // onClose is reported even when no WebActivity was found.
        super.close()
    }
}
