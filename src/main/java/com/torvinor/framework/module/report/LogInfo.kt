/*
 * Holds one log record that Gson serializes under snake_case names. The region field has no
 * @Expose, so a Gson that requires exposure leaves it out.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogInfo {
    @SerializedName("log_time")
    @Expose
    var logTime: String = "${System.currentTimeMillis() / 1000}"

    var region: String = ""

    @SerializedName("action_id")
    @Expose
    var actionId: Int = 0

    @SerializedName("action_name")
    @Expose
    var actionName: String = ""

    @SerializedName("c_body")
    @Expose
    var cBody: String = ""
}
