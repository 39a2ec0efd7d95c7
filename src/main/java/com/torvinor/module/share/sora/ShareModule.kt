/*
 * Exposes sharing to the game through a dispatcher keyed by function name. invoke sends "share" to
 * the ShareHandler singleton and passes its result to the game callback chosen by index.
 * invokeReturn answers "usable_share_channel" synchronously. Environment and language settings are
 * accepted and ignored.
 */
package com.torvinor.module.share.sora

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IShareModule

/**
 * Module "share": shares to the platforms ShareHandler supports and lists the usable channels.
 */
object ShareModule : IShareModule {

    override fun init(context: Application) {
        ShareHandler.instance.init(context)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    override fun usableShareChannel(): String = ShareHandler.instance.usableShareChannels()

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                "share" -> {
                    val callback = DefaultInvokeCallback(index, "share")
                    ShareHandler.instance.share(params, object : IShareModule.IShareCallback {
                        // The code, message and extra pairs pass unchanged to the callback bound
                        // to index.
                        override fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>) {
                            callback.callback(code, msg, *data)
                        }
                    })
                }

                else -> if (index >= 0) {
                    DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                "usable_share_channel" -> usableShareChannel()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher.javaClass.name}\"}"
            }
        }
    }
}
