/*
 * Base for report events. A subclass supplies its plugin data, and getEvent nests it under
 * uploadContent with the report id, time, device, app and APM info, plus optional custom data.
 * buildRootRequestParams then wraps that content with the service's ids and names, the send time
 * and an optional Base64 dump into a JSONObject. The message id is read once per event, so the
 * content and the root carry the same id.
 */
package com.landaren.astrolabe.core.event

import android.util.Base64
import com.landaren.astrolabe.core.plugin.IPlugin
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.occurTimestamp
import org.json.JSONObject

abstract class BaseEvent(
    private val plugin: IPlugin,
    private val info: IServiceInfo,
    private val dump: ByteArray? = null,
    val baseCallback: BaseCallback? = null
) {

    /**
     * Read once at construction; both ReportId and the root msgId use this value.
     */
    private val msgId = Device.App.reportId

    // 上报内容总体
    private fun buildUploadContent() = mutableMapOf<String, Any>().apply {
        put(KEY_REPORT_ID, msgId)
        put(KEY_OCCUR_TIMESTAMP, occurTimestamp)
        put(KEY_DEVICE_INFO, DeviceInfo().getDeviceInfo())
        put(KEY_APP_INFO, AppInfo().getAppInfo())
        put(KEY_APM_INFO, APMInfo(plugin).getApmInfo())
        put(KEY_PLUGIN_DATA, buildPluginDataInner())
        // CustomData is added only when a subclass returns a map.
        customData()?.let {
            put(KEY_CUSTOM_DATA, it)
        }
    }

    // 各模块数据
    private fun buildPluginDataInner(): MutableMap<String, Any> {
        val retMap = buildPluginData()
        // FileExists is set only when a dump is present; it is never written as false.
        if (dump != null) {
            retMap[KEY_FILE_EXISTS] = true
        }
        return retMap
    }

    abstract fun buildPluginData(): MutableMap<String, Any>

    protected open fun customData(): Map<String, String>? = null

    fun getUrl() = info.url

    open fun getEvent(): JSONObject {
        return buildRootRequestParams(info, buildUploadContent(), msgId, dump)
    }


    companion object {

        const val KEY_UPLOAD_CONTENT = "uploadContent"
        const val KEY_EVENT_TIME = "eventTime"
        const val KEY_EVENT_ID = "eventId"
        const val KEY_EVENT_NAME = "eventName"
        const val KEY_DUMP = "dump"
        const val KEY_APPLICATION_ID = "applicationId"
        const val KEY_APPLICATION_NAME = "applicationName"
        const val KEY_REPORT_ID = "ReportId"
        const val KEY_OCCUR_TIMESTAMP = "OccurTimestamp"
        const val KEY_DEVICE_INFO = "DeviceInfo"
        const val KEY_APP_INFO = "AppInfo"
        const val KEY_APM_INFO = "APMInfo"
        const val KEY_PLUGIN_DATA = "PluginData"
        const val KEY_CUSTOM_DATA = "CustomData"
        const val KEY_FILE_EXISTS = "FileExists"

        const val KEY_SYMBOL_ID = "SymbolId"
        const val KEY_MSG_ID = "msgId"

        fun buildRootRequestParams(
            info: IServiceInfo,
            uploadContent: Map<String, Any?>,
            msgId : String? = null,
            dump: ByteArray? = null
        ): JSONObject {
            val params = mutableMapOf<String, Any?>(
                KEY_APPLICATION_ID to info.applicationId,
                KEY_APPLICATION_NAME to info.applicationName,
                KEY_MSG_ID to (msgId ?: Device.App.reportId),
                KEY_EVENT_TIME to (System.currentTimeMillis() / 1000).toString(),
                KEY_EVENT_ID to info.eventId,
                KEY_EVENT_NAME to info.eventName,
                KEY_UPLOAD_CONTENT to uploadContent,
            ).apply {
                if (dump != null) {
                    // If encoding fails, the dump key is left out and the event still builds.
                    kotlin.runCatching {
                        val base64 = Base64.encodeToString(dump, Base64.DEFAULT)
                        put(KEY_DUMP, base64)
                    }.onFailure {
                        it.printStackTrace()
                    }
                }


            }

            // Nested maps such as uploadContent become nested JSON objects.
            return JSONObject(params)
        }
    }
}
