/*
 * Player fields of an uploaded report, for Gson. account_type and open_id are the JSON names of
 * the two camel-case properties.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserInfo {
    @Expose
    var uid: String = ""

    @Expose
    var level: String = ""

    @Expose
    @SerializedName("account_type")
    var accountType: String = ""

    @Expose
    @SerializedName("open_id")
    var openId: String = ""

    @Expose
    var tag: String = ""
}
