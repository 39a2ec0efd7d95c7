/*
 * Exposes the user-agreement feature as a singleton that forwards show, hide, environment and
 * language calls to UserAgreementHandler.instance, and builds agreement URLs from UAContext
 * through UADomain. Each show variant first checks skipUA. When the flag is set it answers onSkip
 * at once; otherwise it registers the callback with CallbackManager before handing it to the
 * handler. The nested Dispatcher maps string function names from the combo bridge onto these
 * methods and turns their callbacks into numeric results keyed by a callbackId.
 */
package com.torvinor.module.ua

import android.app.Application
import com.torvinor.module.ua.constants.UADomain
import android.os.Bundle
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal

object UAModule : IUAModuleInternal {

    /**
     * Exposed as a plain static field for Java callers. While it is true, each show variant below
     * returns through onSkip without touching CallbackManager or the handler, until
     * setSkipFlag(false) is called.
     */
    @JvmField
    var skipUA: Boolean = false

    override fun setSkipFlag(skip: Boolean) {
        skipUA = skip
    }

    @Deprecated("Deprecated in Java")
    override fun setEnable(enable: Boolean) {
        UserAgreementHandler.instance.setEnable(enable)
    }

    /**
     * 携带 params 展示用户协议
     */
    override fun showWithToken(params: String?, callback: IUAModule.IUACallback) {
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        // Registration comes after the skip check, so a skipped request leaves no callback in
        // CallbackManager.
        CallbackManager.registerCallback(callback) // 注册统一回调
        UserAgreementHandler.instance.showWithToken(params,callback)
    }

    /**
     * 隐藏当前弹窗
     */
    override fun hide() {
        UserAgreementHandler.instance.hide()
    }

    /**
     * 展示用户协议
     */
    override fun show(callback: IUAModule.IUACallback) {
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        CallbackManager.registerCallback(callback) // 注册统一回调
        UserAgreementHandler.instance.showUserAgreement(callback)
    }

    fun show(callback: IInvokeCallback, obj: Any?, test: String) {
        show(object : IUAModule.IUACallback {
            override fun onSkip(msg: String) {
            }
        })
    }

    override fun showWithParams(params: String, callback: IUAModule.IUACallback) {
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        CallbackManager.registerCallback(callback) // 注册统一回调
        UserAgreementHandler.instance.showUserAgreementWithParams(params, callback)
    }

    /**
     * Type 1 selects the user agreement, and the privacy, minors and third-party getters below
     * differ only in passing 2, 4 and 5. An empty channel string is replaced by "0.0.0" and a null
     * appId by an empty string before UADomain builds the URL.
     */
    override fun getCurrentUserAgreementUrl(): String {
        val channelId = UAContext.channelId.toString()
        val channel = if (channelId.isEmpty()) "0.0.0" else channelId
        return UADomain.getAgreementUrl(
            1,
            UAContext.appId ?: "",
            UAContext.language,
            channel,
            UAContext.gameBiz
        )
    }

    override fun getCurrentPrivacyAgreementUrl(): String {
        val channelId = UAContext.channelId.toString()
        val channel = if (channelId.isEmpty()) "0.0.0" else channelId
        return UADomain.getAgreementUrl(
            2,
            UAContext.appId ?: "",
            UAContext.language,
            channel,
            UAContext.gameBiz
        )
    }

    override fun getCurrentMinorsAgreementUrl(): String {
        val channelId = UAContext.channelId.toString()
        val channel = if (channelId.isEmpty()) "0.0.0" else channelId
        return UADomain.getAgreementUrl(
            4,
            UAContext.appId ?: "",
            UAContext.language,
            channel,
            UAContext.gameBiz
        )
    }

    override fun getCurrentThirdPartyAgreementUrl(): String {
        val channelId = UAContext.channelId.toString()
        val channel = if (channelId.isEmpty()) "0.0.0" else channelId
        return UADomain.getAgreementUrl(
            5,
            UAContext.appId ?: "",
            UAContext.language,
            channel,
            UAContext.gameBiz
        )
    }

    override fun init(context: Application) {

    }

    override fun setEnvironment(env: Int) {
        // The numeric environment is passed on as its decimal text, so 2 becomes "2".
        UserAgreementHandler.instance.setEnv(env.toString())
    }


    override fun setLanguage(lang: String) {
        UserAgreementHandler.instance.setLanguage(lang)
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // A null params becomes an empty string. The two flag setters parse it with toBoolean,
            // which yields true only for "true" in any letter case, so "1" or "" turns the flag
            // off.
            val paramsStr = params ?: ""
            when (functionName) {
                "show" -> show(answer(callbackId, functionName))
                "show_with_params" -> showWithParams(paramsStr, answer(callbackId, functionName))
                "show_with_token" -> showWithToken(paramsStr, answer(callbackId, functionName))
                "hide" -> hide()
                "set_skip_flag" -> setSkipFlag(paramsStr.toBoolean())
                "set_enable" -> @Suppress("DEPRECATION") setEnable(paramsStr.toBoolean())
                else -> {
                    // A negative callbackId means the caller expects no reply, so an unknown name
                    // is ignored; otherwise the caller gets code -10.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * This synchronous counterpart returns a string directly. For an unknown name it returns a
         * JSON error object whose ret is the string "-10" and whose msg names this Dispatcher
         * class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                "get_current_user_agreement_url" -> getCurrentUserAgreementUrl()
                "get_current_privacy_agreement_url" -> getCurrentPrivacyAgreementUrl()
                "get_current_minors_agreement_url" -> getCurrentMinorsAgreementUrl()
                "get_current_third_party_agreement_url" -> getCurrentThirdPartyAgreementUrl()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
            }
        }

        /** Answers the game: 0 when accepted or nothing had to be shown, -1 when refused. */
        private fun answer(callbackId: Int, name: String) = object : IUAModule.IUACallback {
            // Each reply builds a fresh DefaultInvokeCallback tagged with the bridge name. For
            // example, an accepted "show" with id 7 sends code 0 and an empty message to callback
            // 7.
            override fun onFinished(result: Boolean, bundle: Bundle?) {
                if (result) {
                    DefaultInvokeCallback(callbackId, name).callback(0, "")
                } else {
                    DefaultInvokeCallback(callbackId, name).callback(-1, "userAgreement show fail")
                }
            }
        }
    }
}
