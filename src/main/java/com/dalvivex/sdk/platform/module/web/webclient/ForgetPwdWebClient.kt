/*
 * Turns a page's "register" or "login" command link into an onSuccess call with the username and
 * password query values, and blocks that link from loading. Every other URL goes to BaseWebClient.
 * This class's own companion director is checked at index 0 first.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 忘记密码 - webclient
 */
abstract class ForgetPwdWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, view, url) as Boolean
        }
        // For command links only URL_KEY is logged, so the username and password in the query are
        // not written to the log.
        LogUtils.d("shouldOverrideUrlLoading url :${if (url?.startsWith(URL_KEY) == true) URL_KEY else url}")
        if (!TextUtils.isEmpty(url)) {
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                val host = uri.authority
                when (host) {
                    "register", "login" -> {
                        onSuccess(uri.getQueryParameter("username"), uri.getQueryParameter("password"))
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Either argument is null when its query parameter is absent.
     */
    abstract fun onSuccess(username: String?, password: String?)

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
