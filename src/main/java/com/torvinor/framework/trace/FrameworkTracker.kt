package com.torvinor.framework.trace

import com.torvinor.framework.utils.ComboLog

/**
 * Steps of the start and login flow, logged as they happen.
 */
object FrameworkTracker {
    const val COMBO_INIT = "combo_init"
    const val GAME_CALL_LOGIN = "game_call_login"
    const val USER_CHANNEL_LOGIN = "user_channel_login"
    const val USER_CHANNEL_LOGIN_SUCCESS = "user_channel_login_success"
    const val USER_CHANNEL_LOGIN_FAILED = "user_channel_login_failed"
    const val COMBO_LOGIN_SUCCESS = "combo_login_success"
    const val COMBO_LOGIN_FAILED = "combo_login_failed"
    const val GAME_ENTER_GAME = "game_enter_game"
    const val GAME_ENTER_GAME_SUCCESS = "game_enter_game_success"

    /** The steps seen so far, in order. */
    val steps = mutableListOf<String>()

    fun log(step: String) {
        synchronized(steps) { steps.add(step) }
        ComboLog.d("framework trace: $step")
    }
}
