/*
 * Turns one crash tombstone file into an upload. It runs on whatever thread executes this
 * Runnable, parses the file with xcrash's TombstoneParser and checks that the stack the crash type
 * needs is present. It then builds a request parameter map, reads the raw file bytes and hands
 * both to the plugin as a CrashEvent. The tombstone is deleted when the file is empty, when its
 * stack is blank, or when the event's success callback fires. Every other failure leaves the file
 * on disk. Each failure point reports a distinct key to CrashTrackManager.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.crash_plugin.event.CrashEvent
import com.landaren.astrolabe.crash_plugin.logic.UnityMultiUploadLogic
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.Device
import java.io.File
import java.io.FileInputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import xcrash.TombstoneManager
import xcrash.TombstoneParser

/**
 * path may be null or empty and is checked before use. emergency is passed straight to the parser,
 * isReStartUpload only to the Unity upload logic, and type only to crashCallback.
 */
class CrashUploadTask(
    private val plugin: CrashPlugin,
    private val path: String?,
    private val emergency: String?,
    private val type: Enum<CrashType>,
    private val isReStartUpload: Boolean,
    private val crashCallback: CrashCallback?
) : Runnable {

    companion object {
        private const val TAG = "CrashUploadTask"

        private const val DEFAULT_PARAM_VALUE = ""
        private const val DEFAULT_PARAM_NUMBER = 0L
    }

    override fun run() {
        val curThread = Thread.currentThread()
        log.i(
            TAG,
            "CrashUploadTask start，running in thread: [${curThread.name}], path: $path, emergency: $emergency"
        )
        // A non-null parse result means path passed the empty check, so the !! cannot throw here.
        // The callback receives a read-only view of the map and runs after upload returns, even
        // when upload stopped early on a missing stack or a Unity skip.
        tombstoneParserExt(path, emergency)?.let {
            upload(plugin, path!!, it)
            crashCallback?.onCrash(type, Collections.unmodifiableMap(it))
        }
    }

    /**
     * Returns null for an empty path, a missing file, a zero-length file or any Throwable from the
     * parser. Only the zero-length case also deletes the file. An "xcrash error" entry is reported
     * but does not stop the map from being returned.
     */
    private fun tombstoneParserExt(logPath: String?, emergency: String?): Map<String, String>? {
        if (logPath.isNullOrEmpty()) {
            log.e(TAG, "logPath is empty: $logPath")
            CrashTrackManager.instance.report("err_parse_path_is_empty")
            return null
        }

        val logFile = File(logPath)
        if (!logFile.exists()) {
            log.e(TAG, "file dose not exists: $logPath")
            CrashTrackManager.instance.report("err_parse_file_not_exist")
            return null
        }
        // A zero-length tombstone is deleted here because there is nothing to parse. A missing
        // file has nothing to delete.
        if (logFile.length() == 0L) {
            log.e(TAG, "file is empty: $logPath")
            CrashTrackManager.instance.report("err_parse_file_is_empty")
            deleteTombstoneExt(logPath)
            return null
        }

        val parsedMap: Map<String, String>? = try {
            TombstoneParser.parse(logPath, emergency).apply {
                (this["xcrash error"])?.let {
                    log.e(TAG, "crash sdk internal error: $it")
                    CrashTrackManager.instance.report("err_sdk_internal_error", null, it)
                }
            }
        } catch (t: Throwable) {
            log.e(TAG, "tombstone parser throwable occurs: $logPath")
            CrashTrackManager.instance.report("err_parse_tombstone_error", t)
            null
        }

        return parsedMap
    }

    /**
     * An empty path is only reported. Any other path is passed to xcrash's TombstoneManager for
     * removal.
     */
    private fun deleteTombstoneExt(logPath: String?) {
        if (logPath.isNullOrEmpty()) {
            CrashTrackManager.instance.report("err_delete_file_path_is_empty")
            return
        }

        TombstoneManager.deleteTombstone(logPath)
    }

    private fun upload(
        plugin: CrashPlugin,
        logPath: String,
        parsedMap: Map<String, String>?
    ) {
        // Guards against a parser that returned an empty map; the file is kept.
        if (parsedMap == null || parsedMap.isEmpty()) {
            log.e(TAG, "upload file, parsedMap is null or empty")
            CrashTrackManager.instance.report("err_report_params_map_is_empty")
            return
        }

        // Any Throwable while building parameters, such as malformed CustomData JSON, ends the
        // upload and keeps the tombstone file.
        val requestParams: HashMap<String, Any?> = try {
            parseRequestParams(parsedMap)
        } catch (t: Throwable) {
            log.e(TAG, "file can not parsed by TombstoneParser: $logPath")
            CrashTrackManager.instance.report("err_report_parse_error", t)
            return
        }

        // Java crashes need "java stacktrace" and native crashes need "backtrace", and a blank
        // value deletes the file. "anr" and any other type pass with no check.
        when (parsedMap["Crash type"]) {
            "java" -> {
                val jniRelated = parsedMap["java stacktrace"]
                //如果是空或者 空字符串，则直接删除本地文件
                if (jniRelated.isNullOrBlank()) {
                    log.e(TAG, "the java stack does not exist in the java tombstone")
                    CrashTrackManager.instance.report("err_report_java_stack_strace_not_found")
                    deleteTombstoneExt(logPath)
                    return
                }
            }
            "native" -> {
                val jniRelated = parsedMap["backtrace"]
                //如果是空或者 空字符串，则直接删除本地文件
                if (jniRelated.isNullOrBlank()) {
                    log.e(TAG, "the native stack does not exist in the native tombstone")
                    CrashTrackManager.instance.report("err_report_native_stack_strace_not_found")
                    deleteTombstoneExt(logPath)
                    return
                }
            }
            "anr" -> {

            }
        }

        // When the Unity logic returns true, the upload stops and the file is kept. If it throws,
        // the error is reported and the normal upload continues.
        if (plugin.crashConfig.enableUnityDoubleUploadLogic) {
            try {
                if (UnityMultiUploadLogic.doUnityMultiUploadLogic(
                        logPath,
                        parsedMap,
                        isReStartUpload
                    )
                ) {
                    //中断并不删除本地错误日志文件
                    log.w(TAG, "doUnityMultiUploadLogic, skip this pipeline")
                    return
                }
            } catch (t: Throwable) {
                log.e(TAG, "doUnityMultiUploadLogic failed $t")
                CrashTrackManager.instance.report("err_report_do_unity_multi_upload_logic", t)
            }
        }

        parsedMap["BuildId"].let {
            // only reported, the upload still goes on
            if (it.isNullOrBlank()) {
                CrashTrackManager.instance.report("err_report_build_id_invalid")
            }
        }

        // A read failure or an empty file gives null data, and the event is still sent with the
        // parameters alone.
        val data: ByteArray? = try {
            readFileToByteArray(File(logPath))
        } catch (fe: Exception) {
            log.e(TAG, "file to byte array failed $fe")
            CrashTrackManager.instance.report("err_report_file_to_byte_failed", fe)
            null
        }

        // The tombstone is deleted only in the success callback, so a failed upload leaves it on
        // disk.
        plugin.onEvent(
            CrashEvent(
                plugin, requestParams, data, BaseCallback(
                    success = {
                        log.i(TAG, "crash upload success, delete tombstone file")
                        deleteTombstoneExt(logPath)
                    },
                    failure = { code, message ->
                        log.e(TAG, "crash upload failed: $code, $message")
                    }
                )
            )
        )
    }

    /**
     * Returns null for a missing or zero-size file. The finally block closes the stream on every
     * path, including the early return.
     */
    private fun readFileToByteArray(file: File): ByteArray? {
        if (!file.exists()) return null
        var input: FileInputStream? = null
        return try {
            input = FileInputStream(file)
            if (input.channel.size() == 0L) return null //空文件
            // Sizes the buffer from available() and fills it with a single read call.
            val data = ByteArray(input.available())
            input.read(data)
            data
        } finally {
            input?.close()
        }
    }

    /**
     * Copies parsedMap[key] into requestParams, falling back to defValue when the key is absent or
     * blank. For example, "gp" stays "gp", while "  " or a missing key becomes defValue.
     */
    private fun checkEmptyParams(
        requestParams: HashMap<String, Any?>,
        parsedMap: Map<String, String>,
        key: String,
        defValue: String
    ) {
        requestParams[key] = parsedMap[key]?.let {
            if (it.isBlank()) {
                defValue
            } else {
                it
            }
        } ?: defValue
    }

    /**
     * Parsed tombstone values take precedence over the device and SDK values used as defaults.
     * Keys set in the final putAll are added after these defaults.
     */
    private fun parseRequestParams(parsedMap: Map<String, String>):
            HashMap<String, Any?> {
        val requestParams = HashMap<String, Any?>()
        checkEmptyParams(
            requestParams,
            parsedMap,
            "ReportId",
            Device.App.reportId ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(
            requestParams,
            parsedMap,
            "DeviceName",
            Device.deviceName ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(
            requestParams,
            parsedMap,
            "UserId",
            Astrolabe.userId ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(
            requestParams,
            parsedMap,
            "Channel",
            Astrolabe.channel ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(requestParams, parsedMap, "SDKVersion", "1.0")
        checkEmptyParams(requestParams, parsedMap, "Rom", Device.romName)
        checkEmptyParams(requestParams, parsedMap, "AppId", Params.App.appId)
        checkEmptyParams(
            requestParams,
            parsedMap,
            "DeviceId",
            Device.deviceId ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(
            requestParams,
            parsedMap,
            "Region",
            Astrolabe.region ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(
            requestParams,
            parsedMap,
            "UserDeviceId",
            Astrolabe.userDeviceId ?: DEFAULT_PARAM_VALUE
        )
        checkEmptyParams(requestParams, parsedMap, "CompileType", Params.App.compileType)
        checkEmptyParams(requestParams, parsedMap, "Area", Params.App.area)
        checkEmptyParams(requestParams, parsedMap, "SymbolId", Params.App.symbolId)

        // NetWork has no device-side fallback, so it is the parsed value or an empty string.
        checkEmptyParams(requestParams, parsedMap, "NetWork", DEFAULT_PARAM_VALUE)

        // UseDurationSeconds divides milliseconds as Long, so a start of 10:00:00.000 and a crash
        // at 10:01:30.500 give 90500 / 1000 = 90. IsRoot is true only for the exact text "true",
        // and ForeBackGround is true only when foreground is "no". Non-numeric FreeDiskSize or
        // FreeMemory becomes 0. CustomData defaults to an empty JSON object.
        requestParams.putAll(mapOf(
            //固定的
            "Platform" to "Android",
            "DeviceModel" to "${parsedMap["Manufacturer"]} ${parsedMap["Brand"]} ${parsedMap["Model"]}",
            "SystemVersion" to "Android ${parsedMap["OS version"]},level ${parsedMap["API level"]}",

            //没有则空字符串
            "AppVersion" to parsedMap["App version"].orEmpty(),
            "CrashType" to parsedMap["Crash type"].orEmpty(),
            "PackageName" to parsedMap["App ID"].orEmpty(),
            "OccurTimestamp" to parseTime(parsedMap["Crash time"]),
            "CPUArchitecture" to parsedMap["ABI"].orEmpty(),

            "UseDurationSeconds" to calUseDuration(
                parsedMap["Start time"],
                parsedMap["Crash time"]
            ) / 1000,

            "IsRoot" to (parsedMap["Rooted"] == "true"),
            "ForeBackGround" to (parsedMap["foreground"] == "no"),

            "Brand" to parsedMap["Brand"].orEmpty(),
            "FreeDiskSize" to (parsedMap["FreeDiskSize"]?.toLongOrNull() ?: DEFAULT_PARAM_NUMBER),
            "FreeMemory" to (parsedMap["FreeMemory"]?.toLongOrNull() ?: DEFAULT_PARAM_NUMBER),
            "CustomData" to JSONObject(parsedMap["CustomData"] ?: "{}")
        ))

        return requestParams
    }

    //2020-05-05T16:30:38.000+0800=>2020-05-05T08:30:38Z
    private fun parseTime(time: String?): String {
        // A null time gives an empty string, and so does a parse failure after it is reported.
        if (time == null) {
            return ""
        }
        // Both formatters are created on each call, so nothing is shared between threads running
        // these tasks. The input pattern reads the offset, and the output is rendered in GMT with
        // a literal Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
        try {
            sdf.parse(time)?.let {
                val format = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH)
                format.timeZone = TimeZone.getTimeZone("GMT")
                return format.format(it)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            CrashTrackManager.instance.report("err_report_parse_error", e)
        }
        return ""
    }

    /**
     * Returns the gap in milliseconds between start and crash. It returns 0 when either is null or
     * fails to parse, or when crash is earlier than start. For example, start
     * 2020-05-05T16:30:00.000+0800 and crash 2020-05-05T16:30:38.000+0800 give 38000.
     */
    private fun calUseDuration(start: String?, crash: String?): Long {
        if (start != null && crash != null) {
            var long = 0L
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
            try {
                val crashTime = sdf.parse(crash)?.time
                val startTime = sdf.parse(start)?.time
                if (crashTime == null || startTime == null || crashTime < startTime) {
                    return 0L
                }
                long = crashTime - startTime
            } catch (e: ParseException) {
                e.printStackTrace()
                CrashTrackManager.instance.report("err_report_parse_error", e)
            }

            return long
        }
        return 0L
    }
}
