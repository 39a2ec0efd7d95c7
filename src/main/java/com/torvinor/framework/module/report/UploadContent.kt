/*
 * Holds the device, user, version and log sections of one uploaded report, each mapped by Gson to
 * the snake_case key given in @SerializedName.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadContent {

    @Expose
    @SerializedName("device_info")
    var deviceInfo: DeviceInfo? = null

    @Expose
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    @Expose
    @SerializedName("version_info")
    var versionInfo: VersionInfo? = null

    @Expose
    @SerializedName("log_info")
    var logInfo: LogInfo? = null

}
