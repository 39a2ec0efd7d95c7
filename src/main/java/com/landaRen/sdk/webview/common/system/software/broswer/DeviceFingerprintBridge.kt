/*
 * Answers a JavaScript bridge call by sending the device fingerprint back under the key device_fp,
 * with code 0 and message success even when the value is empty.
 */
package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class DeviceFingerprintBridge : BaseCallbackBridge() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val runtimeDirector = m__m
        // When m__m is set and isRedirect(0) is true, the three arguments go to invocationDispatch
        // and the local body is skipped.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *arrayOf(webView, data, callback))
        } else if (callback != null) {
            // Runs only with a non-null callback name, because the reply is addressed to it. A
            // null proxy instance gives the same empty value as a failed obtain().
            val deviceId = DeviceFPProxy.getInstance()?.obtain() ?: ""
            //如果获取失败redata为""
            callback(
                webView,
                callback,
                0,
                "success",
                hashMapOf("device_fp" to deviceId)
            )
        }
    }
}
