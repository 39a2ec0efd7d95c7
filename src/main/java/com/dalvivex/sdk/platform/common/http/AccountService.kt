/*
 * Each request builds a POST to the configured domain plus its path, runs it on the io scheduler
 * and delivers on the main thread. A non-2xx status fails with the HTTP code and raw body.
 * Otherwise the body must be a JSON object whose retcode is 0, and the data field is turned by
 * Gson into the type the caller's Observable names. The work is deferred through fromCallable, so
 * nothing is sent until a subscription, and each new subscription sends the request again.
 */
package com.dalvivex.sdk.platform.common.http

import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.FirstPaymentEntity
import com.dalvivex.sdk.platform.entity.GrantEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PayVerifyEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.entity.TicketEntity
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.landaRen.support.http.APIException
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The account, device and order API of the SDK's backend (its host is the settings'
 * api_sdk_domain). Each request answers on the main thread with the envelope's data, or fails
 * with an APIException carrying the server's retcode and message.
 */
object AccountService {
    /**
     * A single client serves every request: 10 seconds to connect, 15 to read.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    private val gson = Gson()

    /**
     * The four requests that take risky (login, emailCaptcha, sendMobileCaptcha, preGrant) can
     * send it as a header.
     */
    fun login(risky: String?, lang: String?, body: RequestBody) = post<PhoneLoginEntity>("/account/api/login", lang, body, risky)
    fun autoLogin(lang: String?, body: RequestBody) = post<PhoneLoginEntity>("/account/api/verify", lang, body)
    fun guestLogin(lang: String?, body: RequestBody) = post<GuestLoginEntity>("/account/api/guestLogin", lang, body)
    fun thirdPartyLogin(lang: String?, body: RequestBody) = post<ThirdPartyLoginEntity>("/account/api/thirdPartyLogin", lang, body)
    fun reactivateAccount(lang: String?, body: RequestBody) = post<PhoneLoginEntity>("/account/api/reactivateAccount", lang, body)
    fun check(lang: String?, body: RequestBody) = post<RiskyCheckEntity>("/account/risky/api/check", lang, body)
    fun createTicket(lang: String?, body: RequestBody) = post<TicketEntity>("/account/api/createTicket", lang, body)
    /**
     * Typed as nullable, since a missing data field comes back as null.
     */
    fun guestBind(lang: String?, body: RequestBody) = post<Any?>("/account/api/guestBind", lang, body)
    fun guestDelete(lang: String?, body: RequestBody) = post<Any>("/account/api/guestDelete", lang, body)
    fun bindThirdParty(lang: String?, body: RequestBody) = post<Any>("/account/api/bindThirdParty", lang, body)
    fun emailCaptcha(risky: String?, lang: String?, body: RequestBody) = post<Any>("/account/api/emailCaptcha", lang, body, risky)
    fun bindEmail(lang: String?, body: RequestBody) = post<Any>("/account/api/bindEmail", lang, body)
    fun sendMobileCaptcha(risky: String?, lang: String?, body: RequestBody) = post<Any>("/account/api/sendMobileCaptcha", lang, body, risky)
    fun verifyMobileCaptcha(lang: String?, body: RequestBody) = post<Any>("/account/api/verifyMobileCaptcha", lang, body)
    fun preGrant(risky: String?, lang: String?, body: RequestBody) = post<PreGrantTicketEntity>("/device/api/preGrantByTicket", lang, body, risky)
    fun grant(lang: String?, body: RequestBody) = post<GrantEntity>("/device/api/grant", lang, body)
    fun ackNewerDevices(lang: String?, body: RequestBody) = post<Any>("/device/api/ackNewerDevices", lang, body)
    fun createOrder(lang: String?, body: RequestBody) = post<CreateOrderEntity>("/pay/api/createOrder", lang, body)
    fun payVerify(lang: String?, body: RequestBody) = post<PayVerifyEntity>("/pay/api/verify", lang, body)
    fun firstPayment(lang: String?, body: RequestBody) = post<FirstPaymentEntity>("/pay/api/firstPayment", lang, body)

    /**
     * reified T lets the TypeToken hold the full type, generics included, so Gson builds the named
     * entity rather than a map.
     */
    private inline fun <reified T> post(path: String, lang: String?, body: RequestBody, risky: String? = null): Observable<T> =
        post(path, lang, body, risky, object : TypeToken<T>() {}.type)

    /** risky carries the answer of a passed risk check (captcha) to the server. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> post(path: String, lang: String?, body: RequestBody, risky: String?, type: Type): Observable<T> =
        Observable.fromCallable {
            // The device id goes with each request, as on the SDK's other clients (ComboNetClient).
            val builder = Request.Builder().url(ConfigCenter.currentConfig().apiSDKDomain + path).post(body)
                .header("x-lang", lang ?: "").header("x-rpc-device_id", SDKInfo.deviceId())
            // The header is left out when risky is null or empty.
            if (!risky.isNullOrEmpty()) builder.header("x-risky", risky)
            // use closes the response, and its body, on every path, including the throws below.
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string() ?: ""
                // An HTTP failure, for example status 502, fails with APIException(502, body text)
                // before any JSON parsing.
                if (!response.isSuccessful) throw APIException(response.code, text)
                // A body that is not a JSON object throws here, and the Observable fails with that
                // parse error.
                val json = JsonParser.parseString(text).asJsonObject
                // A missing retcode counts as -1, so it fails like any non-zero code.
                val code = json.get("retcode")?.asInt ?: -1
                // A JSON null or missing message becomes an empty string; for example
                // {"retcode":-5,"message":null} fails with APIException(-5, "").
                if (code != 0) throw APIException(code, json.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "")
                // Gson gives null when data is absent, which only the Any? requests expect.
                gson.fromJson<T>(json.get("data"), type)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
