package com.torvinor.module.notice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeConst
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.InvokeNotify

/** Answer of the pop-notice check: whether a notice should pop up after login. */
class PopNoticeEntity {
    var alert: Boolean = false
}

/**
 * With a notice to pop up, the handler preloads it (cacheLoginUrl) and the game is told, so it
 * can call show_pop_notice.
 */
class CheckStateCallback(private val handler: NoticeHandler) : ComboResponseCallback<PopNoticeEntity>() {
    override fun onSuccess(response: PopNoticeEntity?) {
        ComboLog.d("check pop notice: ${response?.alert}")
        if (response?.alert == true) {
            handler.cacheLoginUrl()
            InvokeNotify.notify(NoticeConst.NotifyEvent.SHOW_POP_NOTICE, "true")
        }
    }

    override fun onFailure(errCode: Int, t: Throwable?) {
        ComboLog.w("check pop notice failed: $errCode, ${t?.message}")
    }
}
