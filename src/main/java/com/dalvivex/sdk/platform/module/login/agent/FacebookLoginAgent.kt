/*
 * Bridges the Facebook SDK login to the shared LoginAgent token stream as a lazily created
 * singleton. create registers this object as the SDK LoginManager callback through
 * callbackManager, and destroy unregisters it. launchLogin marks the third-party flow as running
 * and opens the SDK login with public_profile. The host must then pass its onActivityResult here;
 * this clears the flag and forwards to callbackManager, which leads to onSuccess, onCancel or
 * onError. Each outcome ends in token.onNext with the access token string or in token.onError, and
 * loginWithCache skips the UI when an unexpired token already exists.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

/**
 * The private constructor forces callers through getInstance; LoginManager in this file is the
 * imported com.facebook.login class.
 */
class FacebookLoginAgent private constructor() : LoginAgent(), FacebookCallback<LoginResult> {

    /**
     * The same instance is used for registerCallback, unregisterCallback and onActivityResult,
     * which lets results reach this callback.
     */
    var callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * True only when the SDK holds a current access token that has not expired; a missing token
     * counts as logged out.
     */
    fun checkLoginState(): Boolean {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
        } else {
            val accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
            accessToken != null && !accessToken.isExpired
        }
    }

    override fun loginWithCache() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }

        // A valid cached token is emitted directly without launching any UI; otherwise the error
        // uses the same message key as onCancel.
        if (checkLoginState()) {
            val accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
            token.onNext(accessToken?.token)
        } else {
            token.onError(OSException(OSTools.getString("facebook login cancel")))
        }
    }

    override fun create() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        // Has to run before launchLogin, or the SDK result finds no registered callback.
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    fun destroy() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    override fun launchLogin(activity: Activity, backModule: String?) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, activity, backModule)
            return
        }
        //登录流程开始
        setThirdPartyFlowInProcess(true)
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
    }

    /**
     * The in-process flag is cleared for every result, whatever its request code, before the
     * result is forwarded to callbackManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, requestCode, resultCode, data)
            return
        }
        //登录流程结束
        setThirdPartyFlowInProcess(false)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the token string is emitted; user id, refresh time, expiry and permission sets are read
     * just for the debug log.
     */
    override fun onSuccess(result: LoginResult) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, result)
            return
        }
        LogUtils.d("facebook login onSuccess")
        val accessToken: AccessToken = result.accessToken

        val recentlyDeniedPermissions = result.recentlyDeniedPermissions
        val recentlyGrantedPermissions = result.recentlyGrantedPermissions

        LogUtils.d(
            "userId: ${accessToken.userId}" +
            " , LastRefresh: ${accessToken.lastRefresh.toLocaleString()}" +
            ",\n        DataAccessExpirationTime :${accessToken.dataAccessExpirationTime}" +
            ", recentlyDeniedPermissions：${recentlyDeniedPermissions}" +
            ",\n        recentlyGrantedPermissions：${recentlyGrantedPermissions}" +
            "\n        "
        )
        token.onNext(accessToken.token)
    }

    /**
     * A user cancel reaches the token stream as an error, with text looked up by the key "facebook
     * login cancel".
     */
    override fun onCancel() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        LogUtils.d("facebook login onCancel")
        token.onError(OSException(OSTools.getString("facebook login cancel")))
    }

    override fun onError(error: FacebookException) {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, error)
            return
        }
        // SDK errors pass to the token stream unwrapped, unlike cancel, which is wrapped in
        // OSException.
        LogUtils.d("facebook login onError", error)
        token.onError(error)
    }

    override fun logout() {
        var runtimeDirector: RuntimeDirector? = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }
        // Clears the SDK's current access token, so checkLoginState returns false until the next
        // login.
        LoginManager.getInstance().logOut()
    }

    companion object {
        @Volatile
        private var instance: FacebookLoginAgent? = null
        private var runtimeDirector: RuntimeDirector? = null
        private var companionDirector: RuntimeDirector? = null

        /**
         * Double-checked locking: the volatile instance is read without a lock, and a caller
         * synchronizes on the companion only while it is null, so at most one agent is built.
         */
        fun getInstance(): FacebookLoginAgent {
            var runtimeDirector: RuntimeDirector? = companionDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as FacebookLoginAgent
            } else {
                if (instance == null) {
                    synchronized(this) {
                        if (instance == null) {
                            instance = FacebookLoginAgent()
                        }
                    }
                }
                instance!!
            }
        }
    }
}
