package com.torvinor.module.notice

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeConst
import com.torvinor.module.notice.entity.PicEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo

/** The server's list of pop-up pictures. */
class PicListEntity {
    var list: List<PicEntity> = emptyList()
}

/**
 * Pop-up pictures after entering the game: the list comes from the server (checkPopImages), each
 * picture gets a dialog that loads it, and show_pop_image shows the first loaded one. A shown
 * picture is reported to the server (consumePopImage); mode 3 pictures can be muted for the day.
 */
class NoticePicHandler private constructor() {
    private var open = false
    private val dialogs = arrayListOf<NoticePicDialog>()

    companion object {
        private val instance = NoticePicHandler()

        fun getInstance(): NoticePicHandler = instance
    }

    fun isOpen(): Boolean = open

    fun setOpen(open: Boolean) {
        this.open = open
    }

    fun getTodayPicShow(): MutableSet<String> = NoticeUtils.getTodaySet(ComboApplication.getContext())

    /** Fetches the list and builds a dialog per picture; callback runs once the list is handled or failed. */
    fun downloadPic(callback: () -> Unit) {
        ComboNetClient.default().requestWithUrlId("checkPopImages").withRequestConfig { builder ->
            builder
                .query("game_biz", ComboInternal.info().getGameBiz())
                .query("lang", NoticeModule.language)
                .query("uid", NoticeUtils.uid)
                .query("level", NoticeUtils.level)
                .query("region", NoticeUtils.region)
                .query("platform", NoticeConst.Key.ANDROID)
                .query("channel_id", SDKInfo.getChannelId().toString())
            ComboNetClient.fullCommonHeader(builder)
        }.enqueue(object : ComboResponseCallback<PicListEntity>() {
            override fun onSuccess(response: PicListEntity?) {
                createDialogs(response?.list ?: emptyList())
                callback()
            }

            override fun onFailure(errCode: Int, t: Throwable?) {
                ComboLog.w("check pop images failed: $errCode, ${t?.message}")
                SDKConfig.getInstance().activity.runOnUiThread { callback() }
            }
        })
    }

    private fun createDialogs(list: List<PicEntity>) {
        dialogs.forEach { it.dismiss() }
        dialogs.clear()
        val muted = getTodayPicShow()
        for (pic in list) {
            if (pic.mode == NoticeConst.Config.NO_INTERRUPTIONS_MODE && muted.contains(NoticeUtils.getPicShowValue(pic.id))) {
                continue
            }
            val dialog = NoticePicDialog(SDKConfig.getInstance().activity, pic.img, pic.url, pic.id, pic.mode) { success, dialog ->
                ComboLog.d("pop image ${dialog.getId()} loaded: $success")
                if (success) {
                    InvokeNotify.notify(NoticeConst.NotifyEvent.NOTICE_POP_IMAGE, "true")
                }
            }
            dialog.setCloseListener { onlyClose ->
                dialogs.remove(dialog)
                if (onlyClose) {
                    InvokeNotify.notify(NoticeConst.NotifyEvent.UNI_WEBVIEW, NoticeConst.Key.UNI_WEBVIEW_PIC_CLOSE)
                }
            }
            dialogs.add(dialog)
        }
    }

    /** Shows the first loaded picture; false when none is ready or pictures are off. */
    fun showPopImage(consume: Boolean): Boolean {
        if (!open) {
            ComboLog.d("pop image is not open")
            return false
        }
        val dialog = dialogs.firstOrNull { it.isReady() } ?: return false
        SDKConfig.getInstance().activity.runOnUiThread {
            dialog.show(consume)
            dialog.showWithAnimator()
        }
        return true
    }

    /** Tells the server the picture was shown. */
    fun consumeAlertPic(id: Int) {
        ComboNetClient.default().requestWithUrlId("consumePopImage").withRequestConfig { builder ->
            builder
                .query("id", id.toString())
                .query("game_biz", ComboInternal.info().getGameBiz())
                .query("uid", NoticeUtils.uid)
                .query("region", NoticeUtils.region)
            ComboNetClient.fullCommonHeader(builder)
        }.enqueue(object : ComboResponseCallback<Any>() {
            override fun onSuccess(response: Any?) {
            }

            override fun onFailure(errCode: Int, t: Throwable?) {
                ComboLog.w("consume pop image $id failed: $errCode")
            }
        })
    }

    /** A shown picture is hidden while the app is in the background. */
    fun onAppBackground() {
        dialogs.filter { it.isShowing }.forEach { it.hide() }
    }
}
