/*
 * Builds three agreement requests on ComboNetClient's default client. Each request is looked up by
 * its url id, configured through an OkHttpRequestBuilder and enqueued with the caller's callback,
 * which receives the parsed reply. Nothing is kept between calls.
 */
package com.torvinor.module.ua.data.source.remote

import com.google.gson.annotations.SerializedName
import com.torvinor.module.ua.UAContext
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity

/** The agreement routes of the SDK's server (url ids from the env config). */
object UAServerApi {

    /** The current protocol version of this app. */
    class ProtocolVersion {
        /**
         * Gson fills major and minimum from the reply, and a field missing from the reply leaves
         * 0.
         */
        @SerializedName("major")
        var major: Int = 0

        @SerializedName("minimum")
        var minimum: Int = 0
    }

    /**
     * Sends the two numbers as query strings with the app id and language, so 2 and 5 become
     * major=2 and minimum=5; a null app id is sent as an empty string.
     */
    fun compareProtocolVersion(major: Int, minimum: Int, callback: ComboResponseCallback<ProtocolVersion>) {
        ComboNetClient.default().requestWithUrlId("uaProtocolVersion")
            .withRequestConfig { b: OkHttpRequestBuilder ->
                b.query("app_id", UAContext.appId ?: "").query("language", UAContext.language)
                    .query("major", major.toString()).query("minimum", minimum.toString())
            }
            .enqueue(callback)
    }

    fun getAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?,
        callback: ComboResponseCallback<MarketingAgreementInfoEntity>
    ) {
        // Posts uid, token, country code and app id as a body map, with nulls passed on as they
        // are.
        ComboNetClient.default().requestWithUrlId("uaMarketingAgreementInfo")
            .withRequestConfig { b: OkHttpRequestBuilder ->
                b.post(mapOf("uid" to uid, "token" to token, "country_code" to countryCode, "app_id" to UAContext.appId))
            }
            .enqueue(callback)
    }

    /**
     * Posts the caller's map unchanged; the reply is left untyped.
     */
    fun operateAgreement(params: Map<String, String>, callback: ComboResponseCallback<Any?>) {
        ComboNetClient.default().requestWithUrlId("uaOperateAgreement")
            .withRequestConfig { b: OkHttpRequestBuilder -> b.post(params) }
            .enqueue(callback)
    }
}
