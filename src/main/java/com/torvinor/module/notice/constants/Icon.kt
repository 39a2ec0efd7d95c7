/*
 * Names the image files for the web page back and close buttons and the notice popup controls, and
 * turns a name into a path through the support base Icon helper.
 */
package com.torvinor.module.notice.constants

/**
 * 图标资源名
 */
object Icon {
    // WEB 相关
    const val WEB_BACK: String = "web_back.png"
    const val WEB_BACK_PRESSED: String = "web_back_pressed.png"
    const val WEB_CLOSE: String = "web_close.png"
    const val WEB_CLOSE_PRESSED: String = "web_close_pressed.png"

    // NOTICE
    const val NOTICE_CLOSE: String = "popimage_close.png"
    const val NOTICE_NOT_SHOW_SELECTED: String = "popimage_no_disturb_selected.png"
    const val NOTICE_NOT_SHOW_UNSELECTED: String = "popimage_no_disturb_normal.png"

    /**
     * The fully qualified name is needed because the base helper shares this object's simple name
     * Icon.
     */
    fun getIconPath(subName: String): String {
        return com.torvinor.support.base.Icon.getIcon(subName)
    }
}
