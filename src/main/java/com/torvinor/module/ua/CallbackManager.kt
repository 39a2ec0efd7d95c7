package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule.IUACallback

/** Holds the callback of the agreement being shown until the user answers. */
internal object CallbackManager {
    private var callback: IUACallback? = null

    fun registerCallback(callback: IUACallback) {
        this.callback = callback
    }

    fun callbackInvoke(action: (IUACallback) -> Unit) {
        callback?.let(action)
    }

    fun clearCallback() {
        callback = null
    }
}

/** The user accepted the agreement. */
internal object AcceptCallback : (IUACallback) -> Unit {
    override fun invoke(callback: IUACallback) = callback.onFinished(true, null)
}

/** The user refused the agreement. */
internal object RefuseCallback : (IUACallback) -> Unit {
    override fun invoke(callback: IUACallback) = callback.onFinished(false, null)
}
