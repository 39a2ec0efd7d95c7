/* Stand-in for the Facebook login manager (AAR only): there is no Facebook app here, so a login
 * request signs in the device's one Facebook user (kept in prefs) at once, with a token that carries
 * that user and a fresh part, and reports it to the registered callback. */
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import java.util.UUID

class LoginResult(
    val accessToken: AccessToken,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>
)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
        (callbackManager as? CallbackManagerImpl)?.handlers?.put(REQUEST_CODE) { _, _ -> true }
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callback = null
        (callbackManager as? CallbackManagerImpl)?.handlers?.remove(REQUEST_CODE)
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val prefs = activity.getSharedPreferences("stub_facebook_login", 0)
        val user = prefs.getString("user", null)
            ?: ("fb-" + UUID.randomUUID().toString().take(8)).also { prefs.edit().putString("user", it).apply() }
        val token = AccessToken("$user:" + UUID.randomUUID(), user)
        AccessToken.setCurrentAccessToken(token)
        Handler(Looper.getMainLooper()).post {
            callback?.onSuccess(LoginResult(token, permissions.toSet(), emptySet()))
        }
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        private const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
