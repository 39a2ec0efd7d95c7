/* Stand-in for Firebase Analytics: keeps what would be sent (events, defaults, user id and properties) in memory. */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val events = mutableListOf<Pair<String, Bundle>>()
    var defaultEventParameters: Bundle? = null
        private set
    var userId: String? = null
        private set
    val userProperties = mutableMapOf<String, String?>()
    var collectionEnabled = true
        private set

    fun logEvent(name: String, params: Bundle?) {
        // Events are only kept in memory, not sent. The default event parameters replace the
        // earlier ones and are never added to events, unlike Firebase.
        if (collectionEnabled) events.add(name to Bundle(params ?: Bundle()))
    }

    fun setDefaultEventParameters(params: Bundle?) {
        defaultEventParameters = params
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics = instance ?: FirebaseAnalytics().also { instance = it }
    }
}
