/*
 * Runs trace uploads on one HandlerThread, never on the caller's thread. start queues one delayed
 * REPORT message, and each round re-arms that timer only after a reply has been handled.
 */
package com.landaren.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.AESUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.NetClient
import com.landaren.combo.tracer.db.TraceEventDao
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads stored trace events every 10 seconds on its own thread, at most 100 per round; a reply
 * with code 0 deletes the sent events, anything else keeps them for the next round.
 */
internal object TraceReportWorker {
    const val REPORT = 1

    private val sHandler: Handler

    init {
        val handlerThread = HandlerThread("trace-report-thread")
        handlerThread.start()
        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == REPORT) report()
            }
        }
    }

    fun start() {
        // Repeated start calls thus never stack several pending rounds.
        if (!sHandler.hasMessages(REPORT)) {
            sHandler.sendEmptyMessageDelayed(REPORT, 10 * 1000L)
        }
    }

    private fun report() {
        val events = TraceEventDao.queryCountEvents(100)
        // An empty store ends the cycle; uploads resume only when start is called again.
        if (events.isEmpty()) {
            return
        }
        try {
            val body = JSONArray()
            // Events that fail to decrypt or parse are left out of the body but still counted in
            // events.size below.
            events.forEach { runCatching { body.put(JSONObject(AESUtils.decrypt(it))) } }
            val result = NetClient.Builder()
                .build()
                .url(ConfigCenter.currentConfig().url("trackingUrl"))
                .withRequestConfig {
                    it.headers(mutableMapOf<String?, String?>("CONTENT-TYPE" to "application/json; charset=utf-8"))
                    it.body(body.toString())
                }
                .execute(String::class.java)
            ComboLog.d("trace report http result:${result.body}")
            if (JSONObject(result.body ?: "").optInt("code", -1) == 0) {
                TraceEventDao.deleteOldestEvents(events.size)
            }
            // Reached only without an exception; a network or parse error skips it, so the loop
            // stops until start is called.
            start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
