/*
 * Each setter's value overrides the SDK setting for the rest of the process and cannot be unset.
 * Any value never set is read from the SDK config or caller info on each access.
 */
package com.torvinor.module.ua

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo

/**
 * Environment, language and app of the agreement pages: what setEnv/setLanguage/setAppId set, else
 * the SDK's current settings.
 */
object UAContext {
    private var mEnv: Int? = null
    private var mLanguage: String? = null
    private var mAppId: String? = null

    val env: Int get() = mEnv ?: ConfigCenter.currentConfig().env

    /**
     * The JvmName gives Java callers language(), which leaves getLanguage() free for the explicit
     * function below.
     */
    @get:JvmName("language")
    val language: String get() = mLanguage ?: SDKInfo.callerInfo.language

    val appId: String? get() = mAppId ?: ConfigCenter.currentConfig().appId.toString()

    val channelId: Int? get() = SDKInfo.channelId

    val gameBiz: String get() = SDKInfo.gameBiz()

    fun getLanguage(): String = language

    fun setEnv(env: Int) {
        mEnv = env
    }

    fun setLanguage(language: String) {
        mLanguage = language
    }

    fun setAppId(appId: String) {
        mAppId = appId
    }
}
