/*
 * Finishes handling a crash log file. crashHappen checks the path and appends device, app and user
 * metadata to the file through TombstoneManager. It then reports the file size under a report id
 * and runs the caller's completion callback. Each failure is logged and reported to
 * CrashTrackManager under its own error key, and none is thrown to the caller.
 */
package com.landaren.astrolabe.crash_plugin

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.Device
import java.io.File
import java.util.HashMap
import xcrash.TombstoneManager

class CrashHandler {

    companion object {
        private const val TAG = "CrashHandler"
    }

    /**
     * handleFinish runs only when the file exists. On a null, empty or missing path the method
     * reports an error key and returns early, so the callback is never invoked.
     */
    fun crashHappen(logPath: String?, customData: String, handleFinish: () -> Unit) {
        if (logPath.isNullOrEmpty()) {
            log.e(TAG, "logPath is empty: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_path_empty")
            return
        }
        if (!File(logPath).exists()) {
            log.e(TAG, "logPath is not exists: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_file_not_exist")
            return
        }
        // The report id is read once here and passed to both the metadata and the file-size
        // report, so both carry the same value.
        val reportId = Device.App.reportId
        appendExtraData(logPath, customData, reportId)
        CrashTrackManager.instance.reportFileSize(logPath, reportId)

        // append custom data or do something...
        handleFinish()
    }

    /**
     * Reading values and writing the file sit in separate try blocks. If a getter throws, the map
     * keeps the entries added before it, and that partial map is still written. A write failure is
     * reported under its own key.
     */
    private fun appendExtraData(logPath: String, customData: String, reportID: String) {
        val metaDataParams = HashMap<String, String>()
        try {
            metaDataParams["NetWork"] = Device.networkType
            metaDataParams["FreeDiskSize"] = Device.App.freeDiskSize.toString()
            metaDataParams["FreeMemory"] = Device.App.freeMemorySize.toString()
            metaDataParams["BuildId"] = Params.App.buildId
            metaDataParams["CustomData"] = customData
            metaDataParams["DeviceId"] = Device.deviceId
            metaDataParams["ReportId"] = reportID
            metaDataParams["UserId"] = Astrolabe.userId
            metaDataParams["Channel"] = Astrolabe.channel
            metaDataParams["Rom"] = Device.romName
            metaDataParams["AppId"] = Params.App.appId
            metaDataParams["Region"] = Astrolabe.region
            metaDataParams["DeviceName"] = Device.deviceName
            metaDataParams["SDKVersion"] = Astrolabe.sdkVersion
            metaDataParams["UserDeviceId"] = Astrolabe.userDeviceId
            metaDataParams["CompileType"] = Params.App.compileType
            metaDataParams["Area"] = Params.App.area
            metaDataParams["SymbolId"] = Params.App.symbolId
        } catch (e: Exception) {
            CrashTrackManager.instance.report("err_extra_data_append_params_get_failed", e)
            log.e(TAG, "append metaData params failed", e)
        }
        try {
            // Appends the key-value map to the existing log file at logPath.
            TombstoneManager.appendExtraData(logPath, metaDataParams)
        } catch (e: Exception) {
            log.e(TAG, "write metaData failed", e)
            CrashTrackManager.instance.report("err_extra_data_append_write_file_filed", e)
        }
    }
}
