/*
 * Takes a report URL from the notice page; while the dialog shows it is requested at once with an
 * empty callback, otherwise it is kept in the dialog's cache for later.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient
import org.json.JSONObject

class AnnounceReqBridge(private val noticeDialog: NoticeDialog) : BaseBridge() {
    @Throws(CloneNotSupportedException::class)
    override fun clone(): BaseBridge {
        return super.clone()
    }

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val url = data?.optString("url")
        // 公告展示中直接上报，否则缓存 H5 的上报地址
        if (noticeDialog.isShowing && !url.isNullOrEmpty()) {
            NetClient.Builder().build().url(url).enqueue(CommonCallback.EMPTY)
        } else if (!TextUtils.isEmpty(url)) {
            // This branch runs only when url is non-empty, so it cannot be null here.
            noticeDialog.cacheReportUrlFromH5.add(url!!)
        }
    }
}
