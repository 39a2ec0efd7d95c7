package com.landaren.combo.config

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

/** Asks the config center for the client config of one game biz, with the common headers. */
class PullClientConfigRequestConfig(private val gameBiz: String) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder =
        ComboNetClient.fullCommonHeader(builder).query("game_biz", gameBiz)
}
