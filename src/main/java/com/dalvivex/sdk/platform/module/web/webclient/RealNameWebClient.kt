/*
 * Reports a finished identity check: an "authenticationSuc" command link calls onSuccess and is
 * not loaded. Any other URL is left to BaseWebClient. This class's own companion director, not the
 * base one, is checked at index 0 first.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 实名认证监听 - webclient
 */
abstract class RealNameWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, view, url) as Boolean
        }
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:$url")
        if (!TextUtils.isEmpty(url)) {
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                val query = uri.authority
                if ("authenticationSuc" == query) {
                    onSuccess()
                    return true
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess()

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
