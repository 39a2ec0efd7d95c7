/*
 * Version fields of a report, for Gson, each with a snake_case JSON name. sdkEnv is numeric and
 * defaults to 0; the others default to empty text.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionInfo {
    @Expose
    @SerializedName("client_version")
    var clientVersion: String = ""

    @Expose
    @SerializedName("sdk_env")
    var sdkEnv: Int = 0

    @Expose
    @SerializedName("sdk_version")
    var sdkVersion: String = ""

    @Expose
    @SerializedName("log_version")
    var logVersion: String = ""
}
