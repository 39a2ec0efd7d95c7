/*
 * Holds device and channel details as a plain object whose snake_case field names come from the
 * Gson @SerializedName tags. Platform, channel id and sub-channel id are read from SDKInfo when
 * each instance is built. Every other field starts empty, zero or "unknown" and is set by whoever
 * fills in the object.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.SerializedName
import com.landaren.combo.info.SDKInfo

class DeviceInfo {

    var ip = ""

    /**
     * The value is taken once, at construction, so an instance built before SDKInfo changes keeps
     * the older value.
     */
    var plat = SDKInfo.clientType.toString()

    @SerializedName("register_cps")
    var registerCps = ""

    @SerializedName("current_cps")
    var currentCps = ""

    @SerializedName("channel_subid")
    var channelSubid = SDKInfo.subChannelId()

    @SerializedName("channel_id")
    var channelId = SDKInfo.channelId.toString()

    /**
     * Stays "unknown" unless a caller sets it, so a report always has some network value.
     */
    @SerializedName("network_type")
    var networkType = "unknown"

    var os = ""

    @SerializedName("device_id")
    var deviceId = ""

    @SerializedName("bundle_id")
    var bundleId = ""

    @SerializedName("device_name")
    var deviceName = ""

    @SerializedName("device_model")
    var deviceModel = ""

    /**
     * Zero means the value was not filled in.
     */
    @SerializedName("ram_remaining")
    var ramRemaining = 0L

    @SerializedName("ram_capacity")
    var ramCapacity = 0L

    @SerializedName("device_fp")
    var deviceFp = ""

    @SerializedName("device_sciX")
    var deviceSciX = 0

    @SerializedName("device_sciY")
    var deviceSciY = 0

    @SerializedName("processor_count")
    var processorCount = 0

    @SerializedName("processor_type")
    var processorType = ""
}
