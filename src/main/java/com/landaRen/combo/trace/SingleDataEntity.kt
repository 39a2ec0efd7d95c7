/*
 * Captures one event's common fields when it is constructed (times, client and device details,
 * package, environment), and toJson turns them into JSON with the caller's entries laid on top.
 * Construction reads applicationContext, so KibanaDataReport.init must run first, or the
 * device-name and package fields throw.
 */
package com.landaren.combo.trace

import com.torvinor.support.base.H
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.info.SDKInfo
import java.util.Date
import org.json.JSONObject

class SingleDataEntity {

    @Expose
    @SerializedName("tk_time")
    var tkTime: String? = mRecordLogTimeDataFormat.format(Date())

    @Expose
    @SerializedName("tk_timestamp")
    var tkTimeStamp: Long? = Date().time

    @Expose
    @SerializedName("client_type")
    var clientType: String = SDKInfo.getClientType().toString()

    @Expose
    @SerializedName("sys_version")
    var sysVersion: String = DeviceUtils.getDeviceVersion()

    @Expose
    @SerializedName("device_id")
    val deviceId: String = SDKInfo.deviceId()

    @Expose
    @SerializedName("device_model")
    val deviceModel: String = DeviceUtils.getDeviceModel()

    @Expose
    @SerializedName("device_name")
    val deviceName: String = DeviceUtils.getUserName(applicationContext)

    @Expose
    @SerializedName("bundle_id")
    val bundleId: String = getPackageName()

    @Expose
    @SerializedName("sdk_env")
    val sdkEnv: Int = Integer.parseInt(H.getEnv())

    @Expose
    @SerializedName("@timestamp")
    val timestamp: String = mTimestampDataFormat.format(Date())

    private fun getPackageName(): String {
        return applicationContext.applicationInfo.packageName
    }

    // Serializes the exposed fields and merges the extra entries on top
    fun toJson(data: Map<String, Any?>?): String {
        val dataJson = JSONObject(GsonUtils.toString(this))
        // putOpt replaces a field with the same key, so caller entries win, and it skips null
        // values, so {"device_id": null} keeps the captured id.
        data?.entries?.forEach { (key, value) ->
            dataJson.putOpt(key, value)
        }
        return dataJson.toString()
    }
}
