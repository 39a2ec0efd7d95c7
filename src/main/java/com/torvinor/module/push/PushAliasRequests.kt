package com.torvinor.module.push

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

/** Posts the signed alias body with the SDK's common headers. */
class ReportAliasRequestConfig(private val body: Map<String, Any>) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder =
        ComboNetClient.fullCommonHeader(builder).post(body)
}

class ServerDelAliasRequestConfig(private val body: Map<String, Any>) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder =
        ComboNetClient.fullCommonHeader(builder).post(body)
}

/** Hands true to the caller when the server accepted the alias, false on any failure. */
class ReportAliasCallback(private val callback: (Boolean) -> Unit) : ComboResponseCallback<Any>() {
    override fun onSuccess(response: Any?) = callback(true)

    override fun onFailure(errCode: Int, t: Throwable?) = callback(false)
}

class ServerDelAliasCallback(private val callback: (Boolean) -> Unit) : ComboResponseCallback<Any>() {
    override fun onSuccess(response: Any?) = callback(true)

    override fun onFailure(errCode: Int, t: Throwable?) = callback(false)
}
