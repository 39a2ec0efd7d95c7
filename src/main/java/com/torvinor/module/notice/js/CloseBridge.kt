/*
 * Closes the notice dialog whenever the web page calls this bridge, ignoring the message and
 * callback.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

/**
 * JS和java的关闭交互接口
 */
class CloseBridge(private val noticeDialog: NoticeDialog) : BaseBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        noticeDialog.dismiss()
    }
}
