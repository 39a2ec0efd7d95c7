/*
 * Receives SDK-wide settings (device id, environment, game biz, language and volume) and passes
 * them to InfoModule, to the registered combo modules and to the notice and web view internals.
 * Every method first consults the hotfix director under its own slot, 0 to 8. init, setEnvironment
 * and setLanguage do nothing unless their slot is redirected. The nested Dispatcher maps string
 * function names to these setters and reports -10 for names it does not know.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.module.info.InfoModule
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.FontNameUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

object DispatchModule : IInitDispatchModule {

    // Set by the hotfix runtime to redirect calls
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun setDeviceId(deviceId: String?) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, deviceId)
        } else {
            InfoModule.setDeviceId(deviceId)
        }
    }

    override fun setEnvironmentForInit(info: String?) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, info)
        } else {
            InfoModule.setEnvInfo(info)
        }
    }

    fun setEnvironmentAndGameBizForInvoke(info: String?) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, info)
        } else {
            try {
                // A null info is parsed as an empty string, which is not valid JSON, so it lands
                // in the catch below and only logs an error.
                val json = JSONObject(info ?: "")
                // env arrives as a string inside the JSON, for example {"env":"2","game_biz":"x"},
                // and is converted with toIntSafely. A missing "env" or "game_biz" key throws
                // JSONException, so InfoModule stays unchanged.
                val env = json.getString("env").toIntSafely()
                val gameBiz = json.getString("game_biz")
                InfoModule.setEnvAndBizInfo(env, gameBiz)
            } catch (e: JSONException) {
                ComboLog.e("info_set_env_and_gamebiz is not the type of json", e)
            }
        }
    }

    override fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, env, gameBiz)
        } else {
            InfoModule.setEnvAndBizInfo(env, gameBiz)
        }
    }

    override fun setLanguageForInit(lang: String?) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, lang)
        } else if (lang != null) {
            // The caller's name is mapped once, and that same internal name goes to InfoModule and
            // to each registered combo module.
            val internalLangName = FontNameUtils.getInternalLangName(lang)
            InfoModule.updateLanguage(internalLangName)
            for (comboModule in ModulesManager.comboModules()) {
                comboModule.setLanguage(internalLangName)
            }
        }
    }

    override fun setVolume(info: String?) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, info)
        } else {
            // Either internal may be absent, and each is updated only if present. The notice side
            // gets the raw string, while the web view gets it converted with toIntSafely.
            val noticeInternal = ComboInternal.noticeInternal()
            noticeInternal?.setVolume(info)
            val webViewInternal = ComboInternal.webViewInternal()
            webViewInternal?.setWebViewVolume(info.toIntSafely())
        }
    }

    /**
     * Without a redirect on slot 6, this method does nothing.
     */
    override fun init(context: Application) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, context)
        }
    }

    override fun setEnvironment(env: Int) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, env)
        }
    }

    override fun setLanguage(lang: String) {
        val runtimeDirector = DispatchModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, lang)
        }
    }

    /**
     * Module "all": settings for the whole SDK. The setters give no answer; an unknown name
     * answers -10.
     */
    object Dispatcher : IComboDispatcher {
        /**
         * Known names go to the setters above. An unknown name gets a callback only when index is
         * zero or more; a negative index drops the error without a reply.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                "set_environment" -> setEnvironmentForInit(params)
                "set_env_and_gamebiz" -> setEnvironmentAndGameBizForInvoke(params)
                "set_language" -> setLanguageForInit(params)
                "set_device_id" -> setDeviceId(params)
                "set_volume" -> setVolume(params)
                else -> {
                    if (index >= 0) {
                        // For example, invoke("get_x", null, 4) calls back index 4 with code -10
                        // and the message "no such method: get_x found in combo.".
                        DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // No name is handled here, so every name, even "set_volume", gets the -10 JSON naming
            // this object's class.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }
    }
}
