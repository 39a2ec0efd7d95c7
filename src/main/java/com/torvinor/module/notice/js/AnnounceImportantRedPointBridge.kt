/*
 * Passes the state field of a web page message to the notice dialog's important red point handler;
 * a null message passes null.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceImportantRedPointBridge(private val noticeDialog: NoticeDialog) : BaseBridge() {


    @Throws(CloneNotSupportedException::class)
    override fun clone(): BaseBridge {
        return super.clone()
    }

    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?) {
        noticeDialog.importantRedPointStateChange(msg?.optString("state"))
    }
}
