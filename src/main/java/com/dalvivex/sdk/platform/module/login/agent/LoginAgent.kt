package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Intent
import rx.Observable
import rx.subjects.PublishSubject

/**
 * A third-party sign-in: its token (or the error) is sent through `token` to whoever subscribed
 * through token() before the login was started.
 */
abstract class LoginAgent {

    /** Emits the provider token of the running attempt. */
    @JvmField
    var token: PublishSubject<String> = PublishSubject.create()

    /** A fresh stream for a new attempt: an earlier error has ended the previous one. */
    fun token(): Observable<String> {
        token = PublishSubject.create()
        return token
    }

    abstract fun create()

    abstract fun loginWithCache()

    abstract fun launchLogin(activity: Activity, backModule: String?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun logout()

    companion object {
        @Volatile
        private var thirdPartyFlowInProcess = false

        /** True while a provider's own sign-in screen is up. */
        @JvmStatic
        fun isThirdPartyFlowInProcess(): Boolean = thirdPartyFlowInProcess

        @JvmStatic
        fun setThirdPartyFlowInProcess(inProcess: Boolean) {
            thirdPartyFlowInProcess = inProcess
        }
    }
}
