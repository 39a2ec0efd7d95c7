/*
 * Maps account-center command links from the page to abstract actions: token problems, account
 * switch, password change, account deletion and account binding. Each matched host calls its
 * action and returns true, so the link is not loaded. Unmatched URLs, including other command
 * hosts, pass to BaseWebClient, which handles title commands and blocks any remaining command
 * links. This class's own companion director is consulted at index 0 before the body runs.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 个人中心 - webclient
 */
abstract class UserCenterWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, view, url) as Boolean
        }
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:$url")
        if (!TextUtils.isEmpty(url)) {
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                val host = uri.authority
                when (host) {
                    "token_error" -> {
                        tokenError()
                        return true
                    }
                    "token_invalid" -> {
                        val message = uri.getQueryParameter("message")
                        // When the message parameter is missing, tokenInvalid is skipped but the
                        // link is still consumed.
                        message?.let {
                            tokenInvalid(it)
                        }
                        return true
                    }
                    "switch_account" -> {
                        logout()
                        return true
                    }
                    "login" -> {
                        val token = uri.getQueryParameter("token")
                        changePwd(token ?: "")
                        return true
                    }
                // 绑定Facebook
                    "bindFacebook" -> {
                        bindFacebook()
                        return true
                    }
                    "account_delete" -> {
                        // The "account_delete" host maps to unRegister.
                        unRegister()
                        return true
                    }
                // 绑定Google
                    "bindGoogle" -> {
                        bindGoogle()
                        return true
                    }
                // 绑定账号
                    "bind_account" -> {
                        // "bind_account" is separate from the Facebook and Google hosts above and
                        // calls bind.
                        bind()
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * The token is never null; a missing parameter arrives as an empty string from the "login"
     * host.
     */
    abstract fun changePwd(token: String)

    /**
     * Only called when the link carried a message parameter.
     */
    abstract fun tokenInvalid(message: String)

    abstract fun tokenError()

    abstract fun logout()

    abstract fun unRegister()

    abstract fun bind()

    abstract fun bindFacebook()

    abstract fun bindGoogle()

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
