/*
 * Bridges page events and custom-scheme links from a WebView to a LoadUrlSubscriber. Page start,
 * finish and load errors go to the subscriber when one is set. Links starting with URL_KEY are
 * treated as commands, not navigations: a "title" command passes its title value to updateTitle,
 * and every URL_KEY link is kept from loading. Subclasses check their own command hosts first and
 * then fall back here, so title handling and the blocking of unknown commands apply to them too.
 * Each override consults the companion director by index before running its body.
 */
package com.dalvivex.sdk.platform.module.web.webclient

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.web.BaseWebViewClient
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BaseWebClient : BaseWebViewClient() {

    @JvmField
    var isFirst = true

    /**
     * May stay null, in which case the page callbacks run only the base behavior. Director indices
     * are 0 (get) and 1 (set).
     */
    var subscriber: LoadUrlSubscriber? = null
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as LoadUrlSubscriber?
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }

    /**
     * onStart, finish and onError follow onPageStarted, onPageFinished and onReceivedError.
     * updateTitle comes from a title command link.
     */
    interface LoadUrlSubscriber {
        fun onStart()
        fun onError(url: String?)
        fun finish(view: WebView?, url: String?)
        fun updateTitle(title: String?)
    }


    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2, this, view, url) as Boolean
        }
        LogUtils.d("shouldOverrideUrlLoading url :$url")
        if (!TextUtils.isEmpty(url)) {
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                val host = uri.authority
                if (TextUtils.equals("title", host)) {
                    val title = uri.getQueryParameter("title")
                    subscriber?.updateTitle(title)
                }
                // Returning true tells the WebView the URL was handled and must not be loaded.
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, view, url, favicon)
        } else {
            // The subscriber is notified before the base class handles the page start.
            if (subscriber != null) {
                subscriber!!.onStart()
            }
            super.onPageStarted(view, url, favicon)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, view, url)
        } else {
            if (subscriber != null) {
                subscriber!!.finish(view, url)
            }
            super.onPageFinished(view, url)
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, view, errorCode, description, failingUrl)
        } else {
            // With a subscriber set, only the subscriber hears of the error and the base handling
            // is skipped. Without one, the base class handles it.
            if (subscriber != null) {
                subscriber!!.onError(failingUrl)
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * Prefix that marks a page link as a command; startsWith makes the match case-sensitive.
         */
        val URL_KEY = "uniwebview://"
    }
}
