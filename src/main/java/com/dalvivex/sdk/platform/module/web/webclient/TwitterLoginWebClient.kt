/*
 * Completes a third-party login in the page: an "sdkThirdLogin" command link passes its
 * accessToken value to onSuccess and is not loaded. Other URLs go to BaseWebClient. This class's
 * own companion director is checked at index 0 first.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class TwitterLoginWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, view, url) as Boolean
        }
        LogUtils.d("shouldOverrideUrlLoading url :$url")
        if (!TextUtils.isEmpty(url)) {
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                val host = uri.authority
                when (host) {
                    "sdkThirdLogin" -> {
                        onSuccess(uri.getQueryParameter("accessToken"))
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * The token is null when the link had no accessToken parameter.
     */
    abstract fun onSuccess(token: String?)

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
