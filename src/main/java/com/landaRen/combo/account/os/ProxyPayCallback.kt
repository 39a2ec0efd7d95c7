/*
 * Adapts the SDK's PayCallback to whatever callback CallbackManager.payCallback holds when each
 * result arrives. Each outcome is translated into that callback's signature, and the outcome is
 * dropped if none is set. Each method can be redirected through m__m by its index, 0 to 3.
 */
package com.landaren.combo.account.os

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.PayCallback

class ProxyPayCallback : PayCallback {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onSuccess(orderId: String?) {
        m__m?.also {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, orderId)
                return
            }
        }
        // Success reports a fixed message, the SDK's order id and a new empty map, so no extra
        // result fields are passed on.
        CallbackManager.payCallback?.onSuccess("Pay successfully", orderId, LinkedHashMap())
    }

    override fun onFailed(desc: String?) {
        m__m?.also {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, desc)
                return
            }
        }
        // Failure always uses code -999 and wraps desc, which may be null, in a RuntimeException.
        CallbackManager.payCallback?.onFailure(-999, RuntimeException(desc))
    }

    override fun onCancel(desc: String?) {
        m__m?.also {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, desc)
                return
            }
        }
        // Cancel and unknown pass desc through unchanged.
        CallbackManager.payCallback?.onCancel(desc)
    }

    override fun onUnknown(desc: String?) {
        m__m?.also {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, desc)
                return
            }
        }
        CallbackManager.payCallback?.onUnknown(desc)
    }
}
