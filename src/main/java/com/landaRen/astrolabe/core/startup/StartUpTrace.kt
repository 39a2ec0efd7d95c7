/*
 * Sends one startup report. traceStartUp builds a JSON body from the StartUpServiceInfo ids and
 * names plus app, device and SDK fields, wraps it in a one-element array and posts it to that
 * info's URL through RequestManager. The result is only logged, success at info level and failure
 * at error level, and nothing here retries or stores the report.
 */
package com.landaren.astrolabe.core.startup

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.event.StartUpServiceInfo
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.utils.Device
import org.json.JSONArray
import org.json.JSONObject

class StartUpTrace {

    companion object {

        private const val TAG = "StartUpTrace"

        /**
         * The keys below form the request body, so renaming one changes what the server receives.
         * JSONObject turns the nested uploadContent map into a nested object.
         */
        private fun buildRequestParams(info: IServiceInfo): JSONObject {
            // eventTime is whole seconds as a string: a clock of 1700000000123 ms gives
            // "1700000000". DeviceModel joins manufacturer, brand and product with single spaces.
            // SystemVersion has no space after the comma: osVersion 13 and apiLevel 33 give
            // "Android 13,level 33".
            return JSONObject(mutableMapOf(
                    "applicationId" to info.applicationId,
                    "applicationName" to info.applicationName,
                    "msgId" to Device.App.reportId,
                    "eventTime" to (System.currentTimeMillis() / 1000).toString(),
                    "eventId" to info.eventId,
                    "eventName" to info.eventName,
                    "uploadContent" to hashMapOf(
                            "AppId" to Params.App.appId,
                            "DeviceId" to Device.deviceId,
                            "CompileType" to Params.App.compileType,
                            "Area" to Params.App.area,
                            "AppVersion" to Params.App.appVersionName,
                            "DeviceModel" to (Device.deviceManufacturer + " " + Device.deviceBrand + " " + Device.deviceProduct),
                            "SystemVersion" to ("Android " + Device.osVersion + "," + "level " + Device.apiLevel),
                            "SDKVersion" to Astrolabe.sdkVersion,
                            "Channel" to Astrolabe.channel)
            ).toMap())
        }

        fun traceStartUp() {
            val startUpServiceInfo = StartUpServiceInfo()
            // The first lambda receives the success result. The second receives a message and an
            // exception, and both only write to the log.
            val baseCallback = BaseCallback(
                    { log.i(TAG, "StartUpTrace success: $it") },
                    { meseage, e -> log.e(TAG, "StartUpTrace failed: $meseage, $e") }
            )
            val jsonArray = JSONArray()
            jsonArray.put(buildRequestParams(startUpServiceInfo))
            // Uses the URL from the same StartUpServiceInfo that supplied the ids, so the body and
            // the endpoint always match.
            RequestManager.instance.buildInternalCall(startUpServiceInfo.url, jsonArray, baseCallback)
        }
    }
}
