/*
 * Reports whether the SDK can run, based on the application context and the current activity.
 */
package com.torvinor.framework

import com.torvinor.openapi.ComboApplication

/**
 * Checks that the SDK runs in a usable state before the account module starts.
 */
object AbnormalCheck {

    enum class AbnormalCode {
        NORMAL,
        NO_CONTEXT,
        NO_GAME_ACTIVITY
    }

    class CheckResult(val code: AbnormalCode, val msg: String)

    /**
     * The checks run in order, so a missing context is reported even when the activity is also
     * missing. NORMAL carries an empty message.
     */
    fun getCheckResult(): CheckResult = when {
        ComboApplication.getContext() == null ->
            CheckResult(AbnormalCode.NO_CONTEXT, "application is not ComboApplication or not created")
        ComboApplication.getCurrentActivity() == null ->
            CheckResult(AbnormalCode.NO_GAME_ACTIVITY, "no game activity: call ComboApplication.setGameActivity first")
        else -> CheckResult(AbnormalCode.NORMAL, "")
    }
}
