package com.landaRen.sdk.webview.module.preload

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

/** The preload config request carries the SDK's common headers. */
object LoadRequestConfig : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder = ComboNetClient.fullCommonHeader(builder)
}
