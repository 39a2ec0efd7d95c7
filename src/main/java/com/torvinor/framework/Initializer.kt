/*
 * Starts the SDK. In a fixed order it sets up reporting, languages, regions, logging, config and
 * SDK info, then installs global HTTP interceptors on ComboNetClient, initialises every registered
 * combo module and registers logging hooks for invocations and callbacks. Once the production
 * config is ready, a callback reads http_keep_alive_time, caps it at 300 and pushes it to each
 * HTTP client. Three hotfix directors can separately replace the whole start, the header
 * interceptor and the config-ready handler.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.http.GzipRequestInterceptor
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ReportInterceptor
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.font.DownloadHelper
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.language.MultiRegionManager
import com.landaren.combo.net.NetClient
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.Response

object Initializer {

    // Set by the hotfix runtime to redirect calls
    @JvmField
    var runtimeDirector: RuntimeDirector? = null
    /**
     * Director for the header interceptor below; its slot 0 replaces intercept and must return a
     * Response.
     */
    @JvmField
    var interceptorDirector: RuntimeDirector? = null
    /**
     * Director for the config-ready callback; its slot 0 replaces whenReady.
     */
    @JvmField
    var whenReadyDirector: RuntimeDirector? = null

    fun start(context: Application) {
        val runtimeDirector = Initializer.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, context)
        } else {
            KibanaDataReport.getInstance().init(context)
            MultiLangManager.init(context)
            MultiRegionManager.init(context)
            ComboLog.init(context, "TorviNor")
            // The header interceptor reads ConfigCenter and SDKInfo on every request, so both are
            // set up before any interceptor is added.
            ConfigCenter.init(context)
            SDKInfo.initSDKInfo(context)
            // Sends OkHttp log lines to ComboLog.d; it is used by the logging interceptor added
            // last.
            val logger = HttpLoggingInterceptor.Logger { message -> ComboLog.d(message) }
            // Interceptors are added in this order: gzip, common headers, ReportInterceptor, then
            // logging at BASIC level.
            ComboNetClient.addGlobalInterceptor(GzipRequestInterceptor())
            ComboNetClient.addGlobalInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val interceptorDirector = Initializer.interceptorDirector
                    return if (interceptorDirector != null && interceptorDirector.isRedirect(0)) {
                        interceptorDirector.invocationDispatch(
                            0,
                            this,
                            chain
                        ) as Response
                    } else {
                        // Each header call replaces any existing value of that name.
                        // URLEncoder.encode without a charset uses the platform default. The
                        // fingerprint falls back to an empty string when DeviceFPProxy has no
                        // instance or returns null.
                        val originalRequest = chain.request()
                        val builder = originalRequest.newBuilder()
                            .header(
                                "x-rpc-sys_version",
                                URLEncoder.encode(DeviceUtils.getDeviceVersion())
                            )
                            .header("x-rpc-device_id", SDKInfo.deviceId())
                            .header(
                                "x-rpc-device_model",
                                URLEncoder.encode(DeviceUtils.getDeviceModel())
                            )
                            .header(
                                "x-rpc-device_name",
                                URLEncoder.encode(DeviceUtils.getUserName(ComboApplication.getContext()))
                            )
                            .header("x-rpc-client_type", SDKInfo.getClientType().toString())
                            .header("x-rpc-language", SDKInfo.getCallerInfo().language)
                            .header("x-rpc-channel_version", SDKInfo.getChannelVersion())
                            .header("x-rpc-mdk_version", SDKInfo.getComboVersion())
                            .header("x-rpc-game_biz", ConfigCenter.currentConfig().gameBiz)
                            .header("x-rpc-channel_id", SDKInfo.getChannelId().toString())
                            .header(
                                "x-rpc-device_fp",
                                DeviceFPProxy.getInstance()?.obtain() ?: ""
                            )
                        // The auto-test header is set only while the flag is on. Otherwise it is
                        // removed, so a header of that name already on the request is dropped too.
                        if (ComboNetClient.enableUiAutoTest) {
                            builder.header("x-rpc-auto_test", "true")
                        } else {
                            builder.removeHeader("x-rpc-auto_test")
                        }
                        chain.proceed(builder.build())
                    }
                }
            })
            ComboNetClient.addGlobalInterceptor(ReportInterceptor())
            ComboNetClient.addGlobalInterceptor(
                HttpLoggingInterceptor(logger).setLevel(
                    HttpLoggingInterceptor.Level.BASIC
                )
            )
            // Modules are initialised only after all interceptors are in place.
            for (comboModule in ModulesManager.comboModules()) {
                comboModule.init(context)
            }
            ComboInternal.registerInvokeInterceptor { invocation -> ComboLog.d("invoke: $invocation") }
            ComboInternal.registerCallbackInterceptor { callback -> ComboLog.d("callback: $callback") }
            ConfigCenter.prodConfig()
                .registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
                    override fun whenReady(config: Map<String, Any?>) {
                        val whenReadyDirector = Initializer.whenReadyDirector
                        if (whenReadyDirector != null && whenReadyDirector.isRedirect(0)) {
                            whenReadyDirector.invocationDispatch(
                                0,
                                this,
                                config
                            )
                        } else {
                            val keepAliveTime = config["http_keep_alive_time"]

                            var httpKeepTime = try {
                                keepAliveTime?.toString()?.toDouble()?.toInt() ?: 0
                            } catch (e: NumberFormatException) {
                                ComboLog.w("format http_keep_alive_time exception", e)
                                return
                            }
                            // Zero or a negative value, including a missing key, also leaves the
                            // clients untouched.
                            if (httpKeepTime <= 0) {
                                return
                            }
                            // Values above 300 are capped, so 600 becomes 300 while 299 passes
                            // through.
                            if (httpKeepTime > 300) {
                                httpKeepTime = 300
                            }
                            NetClient.resetKeepAliveConnectTime(httpKeepTime)
                            // The new ComboNetClient instance is created right after NetClient
                            // takes the new time; DownloadHelper and OkhttpHelper then get the
                            // same capped value.
                            ComboNetClient.newInstanceDueToKeepAlive()
                            DownloadHelper.getInstance().resetKeepAliveConnectTime(httpKeepTime)
                            OkhttpHelper.resetKeepAliveConnectTime(httpKeepTime)
                        }
                    }
                })
        }
    }
}
