/*
 * Keeps one shared WebViewHandler and sends share results from native code back to the page of a
 * cached webview found by name. The companion's instance starts as the holder's single object and
 * can be replaced through its setter. shareCallback looks up the webview and calls its menu-share
 * bridge callback. Every accessor and method first asks a RuntimeDirector whether to hand the call
 * to invocationDispatch instead.
 */
package com.landaRen.sdk.webview.module

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class WebViewHandler {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Initialised from getHolder(). The getter checks m__m with index 0 and the setter with
         * index 1 before using the backing field.
         */
        var instance: WebViewHandler = HandlerHolder.getHolder()
            get() {
                val runtimeDirector = m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as WebViewHandler
                } else field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, value)
                } else field = value
            }
    }

    /**
     * Has its own m__m, separate from the companion's, so redirecting getHolder does not depend on
     * the outer director.
     */
    private object HandlerHolder {
        @JvmField
        var m__m: RuntimeDirector? = null


        /**
         * Built when HandlerHolder is first used, which happens when the companion initialises
         * instance.
         */
        private val HANDLER_HOLDER = WebViewHandler()

        fun getHolder(): WebViewHandler {
            val runTimeRedirect = m__m
            return if (runTimeRedirect != null && runTimeRedirect.isRedirect(0)) {
                (runTimeRedirect.invocationDispatch(0, this, *ArrayHelper.EMPTY) as WebViewHandler)
            } else HANDLER_HOLDER
        }
    }

    fun shareCallback(
        webViewName: String?,
        callbackName: String?,
        resultCode: Int,
        msg: String?,
        jsonData: Map<String, Any>?
    ) {
        val runTimeRedirect = m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(0)) {
            runTimeRedirect.invocationDispatch(
                0,
                this,
                *arrayOf(
                    webViewName,
                    callbackName,
                    resultCode,
                    msg,
                    jsonData
                )
            )
        } else try {
            val cacheMiHoYoWebView = MiHoYoWebview.get(webViewName)
            // If no cached webview is found, only a debug log is written and the page gets no
            // callback.
            if (cacheMiHoYoWebView == null) {
                LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
            } else {
                // Because of the safe calls, a missing content view or share bridge drops the
                // callback silently. A null msg is sent as an empty string.
                cacheMiHoYoWebView.contentWebView?.onMenuShareBridge?.callback(
                    cacheMiHoYoWebView.contentWebView?.webView,
                    callbackName,
                    resultCode,
                    msg ?: "",
                    jsonData
                )
            }
        } catch (e: Exception) {
            // Any exception from the lookup or the callback is logged here and does not reach the
            // caller.
            LogUtils.d("shareCallback", e)
        }
    }

    /**
     * Gives param[key].toString(), or an empty string when the key is absent. For example, a map
     * of a to 5 with key a gives "5".
     */
    private fun safeValue(param: Map<String, Any>, key: String): String {
        val runTimeRedirect = m__m
        return if (runTimeRedirect != null && runTimeRedirect.isRedirect(1)) {
            runTimeRedirect.invocationDispatch(1, this, *arrayOf(param, key)) as String
        } else if (param[key] != null) param[key].toString() else ""
    }
}
