/*
 * Holds at most one WiMoTransferServer for the process. init stores the application context, and
 * start does nothing until init has run.
 */
package com.torvinor.support.localhttp

import android.content.Context
import com.torvinor.framework.utils.ComboLog
import java.io.IOException

/** Starts and stops the local font and asset server (WiMoTransferServer). */
internal class LocalHttpManager private constructor() {
    private var context: Context? = null
    private var server: WiMoTransferServer? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @Synchronized
    fun start() {
        // A server that is still alive makes start a no-op.
        if (server?.isAlive == true) return
        val context = context ?: return
        server = try {
            WiMoTransferServer(context).also { it.start() }
        } catch (e: IOException) {
            ComboLog.w("local http server failed to start", e)
            null
        }
    }

    @Synchronized
    fun stop() {
        server?.stop()
        server = null
    }

    companion object {
        val instance = LocalHttpManager()
    }
}
