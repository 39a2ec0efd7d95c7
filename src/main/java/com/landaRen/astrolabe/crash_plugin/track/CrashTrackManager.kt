/*
 * Sends monitoring events for the crash plugin through the Monitor singleton, using one
 * process-wide instance held in a nested object. init must be called with a non-null context
 * first; until then report and reportFileSize return without doing anything. Each event is a
 * string map: report carries a tag plus an optional stack and message, and reportFileSize carries
 * a size bucket. Both get the same device and build fields from appendParams before the map is
 * passed to Monitor.
 */
package com.landaren.astrolabe.crash_plugin.track

import android.content.Context
import android.os.Build
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.shenhe.monitor.Monitor
import com.landaren.astrolabe.utils.Device
import java.io.File

/**
 * 打点上报，用于监控。
 */
class CrashTrackManager private constructor() {
    private var isInit = false

    fun init(context: Context?) {
        if (context == null) return
        isInit = true
        Monitor.getInstance().init(context, Params.App.area)
    }

    fun report(reportTAG: String, throwable: Throwable? = null, errorMsg: String? = null) {
        if (!isInit) return
        val map: MutableMap<String, String> = hashMapOf("report_tag" to reportTAG)

        if (throwable != null) {
            // Only the throwable's own frames go here, one per line, and causes are not included;
            // the exception class and message go separately in error_stack_message.
            map["error_stack"] = getStackTrace(throwable)
            map["error_stack_message"] = throwable.toString()
        }
        if (errorMsg != null) {
            map["extra_error_message"] = errorMsg
        }
        appendParams(map)
        Monitor.getInstance().monitor(map)
    }

    fun reportFileSize(path: String, reportID: String) {
        if (!isInit) return
        val file = File(path)
        if (!file.exists() || !file.isFile) return

        // Integer division, so 1023 bytes count as 0 KB.
        val kbSize = file.length() / 1024

        val map = hashMapOf(
            "key_file_size_real" to kbSize.toString(),
            "file_size_type" to getFileSizeType(kbSize),
            "key_file_size_report_id" to reportID
        )
        appendParams(map)
        Monitor.getInstance().monitor(map)
    }

    private fun getStackTrace(throwable: Throwable): String {
        val builder = StringBuilder()
        for (stackTrace in throwable.stackTrace) {
            builder.append(stackTrace.toString())
            builder.append("\n")
        }

        return builder.toString()
    }

    /**
     * Writes fixed keys into the caller's map and overwrites any entry with the same name.
     */
    private fun appendParams(params: MutableMap<String, String>) {
        params["client_type"] = "android"
        params["sdk_version"] = "1.0"
        params["os_version"] = Build.VERSION.SDK_INT.toString()
        params["device_brand"] = Device.getDeviceBrand()
        params["device_manufacturer"] = Device.getDeviceManufacturer()
        params["package_name"] = Device.App.packageName
        params["build_id"] = Params.App.buildId
    }


    /**
     * The ranges overlap at their ends and when picks the first match, so a boundary value falls
     * into the lower bucket: 100 KB gives less_then_100kb, 1024 KB gives between_500kb_and_1mb,
     * and 10241 KB gives more_then_10mb.
     */
    private fun getFileSizeType(sizeKB: Long) = when(sizeKB) {
        in 0..100 ->  "less_then_100kb"
        in 100..500 -> "between_100kb_and_500kb"
        in 500..1024 -> "between_500kb_and_1mb"
        in 1024..3072 -> "between_1mb_and_3mb"
        in 3072..5120 -> "between_3mb_and_5mb"
        in 5120..10240 -> "between_5mb_and_10mb"
        else -> "more_then_10mb"
    }

    private object CrashTrackManagerHolder {
        /**
         * This single instance is created when the companion's instance property first reads the
         * holder.
         */
        val holder = CrashTrackManager()
    }

    companion object {
        const val TAG = "CrashTrackManager"

        val instance = CrashTrackManagerHolder.holder
    }
}
