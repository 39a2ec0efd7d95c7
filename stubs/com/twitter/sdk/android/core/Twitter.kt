/* Stand-in for the Twitter Kit core (not on Maven Central): keeps the config it is started with. */
package com.twitter.sdk.android.core

import android.content.Context

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class DefaultLogger(val logLevel: Int)

class TwitterConfig private constructor(val context: Context, val logger: DefaultLogger?, val authConfig: TwitterAuthConfig?, val debug: Boolean) {
    class Builder(private val context: Context) {
        private var logger: DefaultLogger? = null
        private var auth: TwitterAuthConfig? = null
        private var debug = false
        fun logger(logger: DefaultLogger) = apply { this.logger = logger }
        fun twitterAuthConfig(auth: TwitterAuthConfig) = apply { this.auth = auth }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = TwitterConfig(context, logger, auth, debug)
    }
}

object Twitter {
    @Volatile
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        // Only stores the config here; the real Twitter Kit also starts its logger and auth from
        // it.
        this.config = config
    }
}
