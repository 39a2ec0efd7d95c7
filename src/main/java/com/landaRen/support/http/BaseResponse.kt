package com.landaRen.support.http

import com.google.gson.annotations.SerializedName

/** The servers' envelope as the coroutine API calls read it: retcode 0 is success. */
open class BaseResponse {
    @SerializedName("retcode")
    var retCode: Int = 0

    @SerializedName("message")
    var toast: String? = null

    @SerializedName("data")
    var data: Any? = null

    fun isSuccess(): Boolean = retCode == 0
}
