package com.landaRen.sdk.webview.framework

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.view.ContentWebView
import com.landaRen.sdk.webview.entity.GameFrame

/** What shows a ContentWebView on screen: a dialog over the game or an activity of its own. */
abstract class BaseCarrier {
    abstract fun setWebView(contentWebView: ContentWebView)
    abstract fun show()
    abstract fun hide()
    abstract fun setFrame(gameFrame: GameFrame)

    open fun close() {
        MiHoYoWebview.listener?.onClose()
    }
}
