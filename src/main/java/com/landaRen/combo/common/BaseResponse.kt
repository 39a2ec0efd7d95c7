package com.landaren.combo.common

import com.google.gson.annotations.SerializedName

/** The envelope of the SDK's own servers: retcode 0 is success, data holds the answer. */
class BaseResponse<T>(
    @SerializedName("retcode") val retCode: Int = 0,
    @SerializedName("message") private val msg: String? = null,
    @SerializedName("data") val data: T
) {
    val isSuccess: Boolean get() = retCode == 0

    fun message(): String = msg ?: ""
}
