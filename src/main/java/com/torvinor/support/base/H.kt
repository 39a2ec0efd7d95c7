package com.torvinor.support.base

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

/** The environment in use and the common request headers, for the support layer and H5 pages. */
object H {
    /** The current environment number; 0 is production. */
    fun getEnv(): String = ConfigCenter.currentConfig().env.toString()

    fun isDev(): Boolean = ConfigCenter.currentConfig().env != 0

    /** The common x-rpc-* headers that the SDK's own requests carry. */
    val header: Map<String, String>
        get() = ComboNetClient.fullCommonHeader(OkHttpRequestBuilder("http://localhost/")).headerMap()

    /** The common headers with the custom ones added over them. */
    fun getHeader(customHeader: Map<String, String>): Map<String, String> = header + customHeader
}
