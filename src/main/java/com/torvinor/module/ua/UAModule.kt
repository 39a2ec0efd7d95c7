package com.torvinor.module.ua

import android.app.Application
import com.torvinor.module.ua.constants.UADomain
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal

/**
 * Single shared instance, so the skipUA flag applies to every show entry point at once.
 */
object UAModule : IUAModuleInternal {

    @JvmField
    var skipUA: Boolean = false

    override fun setSkipFlag(skip: Boolean) {
        skipUA = skip
    }

    @Deprecated("Deprecated in Java")
    override fun setEnable(enable: Boolean) {
        UserAgreementHandler.getInstance().setEnable(enable)
    }

    /**
     * 携带 params 展示用户协议
     */
    override fun showWithToken(params: String, callback: IUAModule.IUACallback) {
        // When skipping, the callback only gets onSkip; it is never registered and the handler is
        // never called.
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        // Registered before the handler is called, so the callback is already known when the
        // handler runs.
        CallbackManager.registerCallback(callback) // 注册统一回调
        UserAgreementHandler.getInstance().showWithToken(params,callback)
    }

    /**
     * 隐藏当前弹窗
     */
    override fun hide() {
        UserAgreementHandler.getInstance().hide()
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
        UserAgreementHandler.getInstance().showUserAgreement(callback)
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
        UserAgreementHandler.getInstance().showUserAgreementWithParams(params, callback)
    }

    override fun getCurrentUserAgreementUrl(): String {
        val channelId = UAContext.channelId.toString()
        // An empty channel string falls back to "0.0.0". A null channelId becomes the text "null"
        // through toString, not the fallback.
        val channel = if (channelId.isEmpty()) "0.0.0" else channelId
        // The type codes 1, 2, 4 and 5 pick the agreement kind. A missing appId is passed as an
        // empty string.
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
        // The handler takes the environment as text, so 2 becomes "2".
        UserAgreementHandler.getInstance().setEnv(env.toString())
    }


    override fun setLanguage(lang: String) {
        UserAgreementHandler.getInstance().setLanguage(lang)
    }
}
