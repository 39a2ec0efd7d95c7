/*
 * Wraps a NetClient so that requests either run asynchronously with a ComboResponseCallback or run
 * synchronously through executeCall, which returns the body as a BaseResponse. The companion holds
 * one shared client, created on first use by default() or defaultInstance() and rebuilt by
 * newInstanceDueToKeepAlive. newInstance adds every interceptor from the global list to the
 * client, then registers the response converter factory. fullCommonHeader is a separate helper
 * that stamps device, SDK and config headers onto a request builder, and the auto-test flag
 * decides whether it sets or strips the auto-test header.
 */
package com.landaren.combo.common

import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.ICallback
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.Response
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class ComboNetClient private constructor(val netClient: NetClient) {


    fun requestUrl(url: String): ComboInitiatedRequest {

        return ComboInitiatedRequest(netClient.url(url))
    }


    fun requestWithUrlId(urlId: String): ComboInitiatedRequest {

        // The id is resolved against the current config. Then one trailing "?" is dropped, so
        // "a/b?" becomes "a/b", and a URL without it is left unchanged.
        return ComboInitiatedRequest(netClient.url(ConfigCenter.currentConfig().url(urlId).removeSuffix("?")))
    }


    class ComboInitiatedRequest(request: NetClient.InitiatedRequest) : NetClient.InitiatedRequest(request.netClient, request.url) {

        /**
         * A plain execute always throws here, so synchronous calls must go through executeCall,
         * which reaches the parent's execute directly.
         */
        override fun <T : Any?> execute(type: Class<T>): Response<T> = throw RuntimeException("not allowed in class ComboNetClient")


        /**
         * Returns this with the subclass type so that chained calls keep access to executeCall and
         * the restricted enqueue.
         */
        override fun withClientConfig(newClientProvider: (OkHttpClient.Builder) -> OkHttpClient.Builder): ComboInitiatedRequest {
            super.withClientConfig(newClientProvider)
            return this
        }

        override fun withRequestConfig(requestBuilderProvider: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): ComboInitiatedRequest {
            super.withRequestConfig(requestBuilderProvider)
            return this
        }


        override fun <T : Any?> enqueue(callback: ICallback<T>) {
            // Any other callback type is rejected before the parent queues anything.
            if (callback !is ComboResponseCallback<*>) throw RuntimeException("please use ${ComboResponseCallback::class.java} for ${ComboNetClient::class.java}")
            super.enqueue(callback)
        }

        fun <T> executeCall(type: Class<T>): BaseResponse<T>? {
            // The safe cast yields null when the body is not a BaseResponse. The cast to
            // BaseResponse<T> is unchecked, so the type of the data is not verified against T.
            return (super.execute(type).body as? BaseResponse<*>) as BaseResponse<T>?
        }
    }

    companion object {

        // Created lazily on first access and replaced by newInstanceDueToKeepAlive
        @Volatile
        private lateinit var defaultClient: ComboNetClient

        var enableUiAutoTest = false
            private set

        private val globalInterceptors = ArrayList<Interceptor>()

        fun addGlobalInterceptor(interceptor: Interceptor) {
            globalInterceptors.add(interceptor)
        }

        fun default(): ComboNetClient {
            if (!this::defaultClient.isInitialized) {
                defaultClient = newInstance()
            }
            return defaultClient
        }

        /**
         * Replaces the shared client even if one already exists, so later default() calls return
         * the new instance.
         */
        fun newInstanceDueToKeepAlive() {
            defaultClient = newInstance()
        }

        fun defaultInstance(): ComboNetClient {
            if (!this::defaultClient.isInitialized) {
                defaultClient = newInstance()
            }
            return defaultClient
        }

        fun switchUiAutoTest(enable: Boolean) {
            enableUiAutoTest = enable
        }

        /**
         * Global interceptors are added first, then the optional provider may change the builder
         * further. Without a provider, the builder is returned as it is.
         */
        private fun newInstance(okhttpClientBuilderProvider: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null): ComboNetClient {

            val builder = NetClient.Builder()
            builder.configClient {
                globalInterceptors.forEach { interceptor -> it.addInterceptor(interceptor) }
                okhttpClientBuilderProvider?.invoke(it) ?: it
            }
            builder.addResponseConverterFactory(NewInstanceResponseConverterFactory())

            return ComboNetClient(builder.build())
        }

        fun fullCommonHeader(okHttpRequestBuilder: OkHttpRequestBuilder): OkHttpRequestBuilder {

            // System version and device model are URL-encoded before being set. The fingerprint
            // header becomes an empty string when no proxy instance exists or obtain returns null.
            okHttpRequestBuilder
                .header("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.getDeviceVersion()))
                .header("x-rpc-device_id", SDKInfo.deviceId())
                .header("x-rpc-device_model", URLEncoder.encode(DeviceUtils.getDeviceModel()))
                .header("x-rpc-client_type", SDKInfo.getClientType().toString())
                .header("x-rpc-language", SDKInfo.getCallerInfo().language)
                .header("x-rpc-channel_version", SDKInfo.getChannelVersion())
                .header("x-rpc-mdk_version", SDKInfo.getComboVersion())
                .header("x-rpc-game_biz", ConfigCenter.currentConfig().gameBiz)
                .header("x-rpc-channel_id", SDKInfo.getChannelId().toString())
                .header("x-rpc-device_fp", DeviceFPProxy.getInstance()?.obtain() ?: "")

            //是否是测试环境
            if (enableUiAutoTest) {
                okHttpRequestBuilder
                    .header("x-rpc-auto_test", "true")
            } else {
                // Removing the header keeps a reused builder from carrying it over after the flag
                // is turned off.
                okHttpRequestBuilder.removeHeader("x-rpc-auto_test")
            }

            return okHttpRequestBuilder
        }

        const val HEADER_RISKY = "x-rpc-risky"
        const val HEADER_APP_ID = "x-rpc-app_id"
        const val HEADER_LANG = "X-Rpc-Language"
    }

}
