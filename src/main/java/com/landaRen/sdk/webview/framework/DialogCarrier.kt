/*
 * Hands every carrier call to one WebDialog made at construction with the back setting; setWebView
 * makes the web view the dialog's content.
 */
package com.landaRen.sdk.webview.framework

import android.app.Activity
import com.landaRen.sdk.webview.common.view.ContentWebView
import com.landaRen.sdk.webview.entity.GameFrame

/** Shows the web view in a WebDialog over the game's activity. */
class DialogCarrier(activity: Activity, backEnabled: Boolean) : BaseCarrier() {
    val dialog = WebDialog(activity, backEnabled)

    override fun setWebView(contentWebView: ContentWebView) {
        dialog.setContentView(contentWebView)
    }

    override fun show() {
        dialog.show()
    }

    override fun hide() {
        dialog.hide()
    }

    override fun setFrame(gameFrame: GameFrame) {
        dialog.setFrame(gameFrame)
    }

    override fun close() {
        // The dialog closes before the base class reports onClose.
        dialog.close()
        super.close()
    }
}
