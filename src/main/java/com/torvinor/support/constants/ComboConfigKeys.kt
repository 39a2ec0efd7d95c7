/*
 * Holds the string keys under which SDK client configuration values are looked up, so every caller
 * uses the same spelling for each entry.
 */
package com.torvinor.support.constants

/**
 * Each key is a const val, so Kotlin inlines its string at every use and a changed value reaches
 * callers only after they are recompiled.
 */
object ComboConfigKeys {
    /** SDK 配置项 */
    const val COMBO_CLIENT_CONFIG = "combo_client_config"
    /** SDK Kibana db数据是否更新 */
    const val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"
    /** 最大重试次数 */
    const val GET_GOOGLE_PRODUCT_INFO_RETRY_COUNT = "google_product_info_retry_count"
    /**  HTTP保活时间 */
    const val HTTP_KEEP_ALIVE_TIME = "http_keep_alive_time"
    /** 上报黑名单 */
    const val REPORT_BLACK_LIST = "report_black_list"
    /** webViewTrackDivisor */
    const val WEB_VIEW_TRACK_DIVISOR = "webview_track_divisor"
    /** 支付界面白屏设置生效时间 */
    const val PAY_PLATFORM_H5_LOADING_LIMIT = "pay_platform_h5_loading_limit"
    /** 是否支持关闭旧h5 收银台 */
    const val PAY_PLATFORM_BLOCK_H5_CASHIER = "pay_platform_block_h5_cashier"
    /** 支持关闭邮箱绑定入口 */
    const val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"
    /** 输入H5相关配置信息 */
    const val VALS = "vals"
    /** 谷歌支付绑定aid backUId */
    const val ENABLE_BIND_GOOGLE_PAY_AID_UID = "enable_bind_google_pay_aid_uid"
    /** 邮箱绑定提醒 */
    const val EMAIL_BIND_REMIND = "email_bind_remind"
    /** 邮箱绑定提醒 弹出间隔时间 */
    const val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"
}
