/*
 * Forwards the state field of a web page message to the notice dialog's red point handler; a null
 * message sends null.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceRedPointBridge(private val noticeDialog: NoticeDialog) : BaseBridge() {


    @Throws(CloneNotSupportedException::class)
    override fun clone(): BaseBridge {
        return super.clone()
    }

    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?) {
        // 公告红点状态
        noticeDialog.redPointChange(msg?.optString("state"))
    }
}
