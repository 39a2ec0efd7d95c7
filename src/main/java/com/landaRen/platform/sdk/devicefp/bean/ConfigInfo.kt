package com.landaren.platform.sdk.devicefp.bean

import com.google.gson.annotations.SerializedName

/** The device properties the server wants in a fingerprint request. */
class ConfigInfo {
    @SerializedName("ext_list")
    var propertiesList: ArrayList<String> = ArrayList()
}
