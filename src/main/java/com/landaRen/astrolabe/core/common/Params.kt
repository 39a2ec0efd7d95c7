/*
 * Holds the context and ConfigParams passed in at startup and exposes app fields derived from them
 * lazily. Each lazy value is cached on first read, so reading it before init fixes it to an empty
 * string for the rest of the process.
 */
package com.landaren.astrolabe.core.common

import android.content.Context
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.log.log
import java.util.UUID

object Params {
    private var mContext : Context? = null
    internal var mParams : Astrolabe.ConfigParams? = null

    fun init(context: Context, params: Astrolabe.ConfigParams) {
        mContext = context
        mParams = params
    }

    object App {
        val appVersionName by lazy { mParams?.appVersion ?: "" }

        /**
         * A random UUID made once per process, on first read.
         */
        val lifecycleId by lazy { UUID.randomUUID().toString() }

        val appId by lazy { mParams?.appId ?: "" }

        // Read from a string resource of the host app
        val buildId by lazy { loadKeeperParam("build_id") }

        val area by lazy { mParams?.area?.value ?: "" }

        val compileType by lazy { mParams?.compileType?.value ?: "" }

        val symbolId by lazy { mParams?.symbolId ?: "" }

        internal fun loadKeeperParam(key: String) : String {
            return try {
                mContext?.let {
                    // A missing resource gives id 0, which makes getString throw; the catch then
                    // returns an empty string.
                    val id = it.resources.getIdentifier(key, "string", it.packageName)
                    it.resources.getString(id)
                } ?: ""
            } catch (e: Exception) {
                log.e("Params", "loadKeeperParam failed, key: $key", e)
                ""
            }
        }

    }
}
