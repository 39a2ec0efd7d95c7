/*
 * Lists lookup keys for the notice module's display text; each value is a key, not the shown
 * wording.
 */
package com.torvinor.module.notice.constants

/**
 * 文案 key
 */
object S {

    const val CHECK_NETWORK: String = "check_network"
    const val NETWORK_TIME_OUT: String = "network_time_out"
    const val REFRESH: String = "refresh"

    const val NO_MORE_INTERRUPTIONS_TODAY: String = "no_more_interruptions_today"
    const val AUTH_KEY_FAILED: String = "combo_notice_auth_key_failed"
}
