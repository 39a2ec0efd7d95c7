/*
 * Defines the base type for JS bridge actions: subclasses implement invoke, and JsFactory calls
 * clone to give each message its own copy of a registered bridge.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

abstract class BaseBridge : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge {
        val runtimeDirector = m__m
        // When a RuntimeDirector is set and redirects slot 0, it supplies the copy instead of
        // Object.clone.
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, null, this) as BaseBridge
        }
        return super.clone() as BaseBridge
    }

    abstract fun invoke(webView: WebView?, data: JSONObject?, callback: String?)

    companion object {
        var m__m: RuntimeDirector? = null
    }
}
