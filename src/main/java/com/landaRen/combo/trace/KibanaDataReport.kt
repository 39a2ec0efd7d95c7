package com.landaren.combo.trace

import android.content.Context
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.torvinor.support.constants.KibanaAlarmKeys
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.text.SimpleDateFormat
import java.util.TimeZone

const val KIBANA_DEV = "https://dev-report.example/"
const val KIBANA_CHINA = "https://report-cn.example/"
const val KIBANA_DEV_OS = "https://dev-report-intl.example/"
const val KIBANA_OS = "https://report-intl.example/"

/**
 * The literal 'Z' is only accurate because the zone is set to GMT.
 */
val mTimestampDataFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

val mRecordLogTimeDataFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

/**
 * Must be set before any SingleDataEntity is constructed.
 */
lateinit var applicationContext: Context

/**
 * Sends report and alarm events, each a SingleDataEntity with the event's fields on top, as JSON
 * to the report endpoint: the settings' "kibanaReport" url, else the constant of the environment.
 */
class KibanaDataReport private constructor() {
    private val client = okhttp3.OkHttpClient()
    private val executor = java.util.concurrent.Executors.newSingleThreadExecutor()

    fun init(context: Context) {
        applicationContext = context.applicationContext ?: context
    }

    fun report(data: Map<String, Any?>) {
        send(data)
    }

    /** An alarm: the event with its alarm code and message. */
    fun alarm(code: Int, msg: String, data: Map<String, Any?>) {
        send(data + mapOf(KibanaAlarmKeys.KEY_TK_CODE to code, KibanaAlarmKeys.KEY_TK_MESSAGE to msg))
    }

    /** Never throws: a report that can't be built or sent is only logged. */
    private fun send(data: Map<String, Any?>) {
        val body = try {
            SingleDataEntity().toJson(data)
        } catch (e: Exception) {
            LogUtils.w("kibana report not built", e)
            return
        }
        executor.execute {
            try {
                val request = okhttp3.Request.Builder().url(reportUrl())
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build()
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                LogUtils.w("kibana report failed", e)
            }
        }
    }

    private fun reportUrl(): String {
        val config = ConfigCenter.currentConfig()
        return config.optUrl("kibanaReport") ?: when {
            config.env != 0 -> if (config.isOversea) KIBANA_DEV_OS else KIBANA_DEV
            else -> if (config.isOversea) KIBANA_OS else KIBANA_CHINA
        }
    }

    companion object {
        private val instance = KibanaDataReport()

        @JvmStatic
        fun getInstance(): KibanaDataReport = instance
    }
}
