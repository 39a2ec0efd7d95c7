/* Stand-in for the Facebook SDK core (AAR only): callback routing and the access token, enough for
 * the SDK's Facebook login and share paths to run. */
package com.facebook

import android.content.Intent
import java.util.Date

// FacebookCallback is in FacebookCallback.java (Java, so login takes results as non-null and share as nullable).

open class FacebookException(message: String? = null) : RuntimeException(message)

/** Routes activity results to the callbacks registered on it. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

class CallbackManagerImpl : CallbackManager {
    val handlers = LinkedHashMap<Int, (Int, Intent?) -> Boolean>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        handlers[requestCode]?.invoke(resultCode, data) ?: false
}

class AccessToken(
    val token: String,
    val userId: String,
    val expires: Date = Date(System.currentTimeMillis() + 60 * 60 * 1000L),
    val lastRefresh: Date = Date(),
    val dataAccessExpirationTime: Date = expires
) {
    val isExpired: Boolean get() = Date().after(expires)

    companion object {
        @Volatile
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}
