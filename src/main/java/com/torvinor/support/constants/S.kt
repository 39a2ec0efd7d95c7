/*
 * Keeps language pack keys for shared interface text, visible only inside this module.
 */
package com.torvinor.support.constants

/**
 * 通用界面语言包Key
 */
object S {
    internal const val IPS_BUTTON_CONFIRM = "tips_button_confirm"
    /** file upload setting */
    internal const val FILE_UPLOAD_SETTING_CONFIRM = "file_upload_setting_confirm"
    internal const val FILE_UPLOAD_SETTING_CANCEL = "file_upload_setting_cancel"
}
