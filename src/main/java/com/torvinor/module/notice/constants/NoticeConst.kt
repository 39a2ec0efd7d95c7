/*
 * Groups the notice module's constants: keys and uniwebview URLs, event names for notifications,
 * and configuration values such as the popup mode.
 */
package com.torvinor.module.notice.constants

object NoticeConst {
    object Key {
        const val URL = "url"
        const val ANDROID = "android"
        const val NOTICE_PRE_NAME = "combo_sdk_pic_notice_no_interruptions"
        const val NOTICE_PRELOAD_DISABLE = "notice_preload_disable"
        const val NO_INTERRUPTIONS = "no_interruptions"
        const val UNI_WEBVIEW_PIC_CLOSE = "uniwebview://notice_pic_close"  //弹图关闭
        const val UNI_WEBVIEW_GAME_GOTO = "uniwebview://gamegoto"  //跳转游戏
        const val AUTH_APPID = "auth_appid"
    }

    /**
     * Event names used to tag notifications, such as the red point states and showing the popup
     * notice.
     */
    object NotifyEvent {
        const val UNI_WEBVIEW = "uniwebview"
        const val SHOW_POP_NOTICE = "show_pop_notice"
        const val NOTICE_POP_IMAGE = "notice_pop_image"
        const val NOTICE_RED_POINT = "notice_red_point" //公告红点
        const val NOTICE_IMPORTANT_RED_POINT = "notice_important_red_point" //重要公告红点
    }

    /**
     * NO_INTERRUPTIONS_MODE carries the same meaning that PicEntity.mode documents for the value
     * 3.
     */
    object Config {
        // 弹图模式：3:不希望打扰我
        const val NO_INTERRUPTIONS_MODE: Int = 3

    }
}
