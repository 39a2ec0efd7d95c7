/*
 * Info module. It stores what the game reports about itself (game, biz, versions, domain prefix,
 * device id, language) in SDKInfo.callerInfo and reads ids back from SDKInfo. An environment
 * change updates ConfigCenter and SDKInfo, passes the change to every other registered module, and
 * then pulls the client config again. The nested Dispatcher maps the game's function names onto
 * these methods. Calls that return nothing go through invoke; calls that return a value go through
 * invokeReturn.
 */
package com.torvinor.framework.module.info

import android.app.Application
import android.os.Build
import com.torvinor.framework.toIntSafely
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInfoModule.InvokeName
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.language.MultiRegionManager
import org.json.JSONObject

/**
 * Module "info": what the game tells the SDK about itself, and the ids the SDK gives back.
 */
object InfoModule : IInfoModule {

    /**
     * A null value is stored as it is.
     */
    fun setDeviceId(deviceId: String?) {
        SDKInfo.callerInfo.deviceId = deviceId
    }

    /** info is the environment number as text, e.g. "2". */
    fun setEnvInfo(info: String?) {
        // Null, blank or non-numeric text gives 0. For example, " 2 " becomes 2 and "dev" becomes
        // 0.
        val env = info.toIntSafely()
        // ConfigCenter and SDKInfo are updated before envChanged runs, so the modules and the
        // config pull see the new environment.
        ConfigCenter.setEnv(env)
        SDKInfo.updateWithEnv(env)
        envChanged(env)
    }

    /**
     * This works like setEnvInfo, but the game biz is also stored.
     */
    fun setEnvAndBizInfo(env: Int, gameBiz: String) {
        ConfigCenter.setEnv(env, gameBiz)
        SDKInfo.updateWithEnvAndGameBiz(env, gameBiz)
        envChanged(env)
    }

    /**
     * This module is skipped because its own setEnvironment does nothing. The config pull runs
     * after the modules are updated and uses the game biz that SDKInfo now holds.
     */
    private fun envChanged(env: Int) {
        for (comboModule in ModulesManager.comboModules()) {
            if (comboModule !== this) comboModule.setEnvironment(env)
        }
        ConfigCenter.prodConfig().pullClientConfig(ComboApplication.getContext(), SDKInfo.gameBiz())
    }

    fun updateLanguage(lang: String) {
        SDKInfo.callerInfo.language = lang
        // The result callback ignores both of its arguments, so a failed language switch is not
        // reported.
        MultiLangManager.setLanguage(ComboApplication.getContext(), lang) { _, _ -> }
    }

    override fun getDeviceId(): String = SDKInfo.deviceId()

    /**
     * The channel id from SDKInfo is turned into text for the dispatcher's string answers.
     */
    override fun getChannelId(): String = SDKInfo.channelId.toString()

    override fun getSubChannelId(): String = SDKInfo.subChannelId().toString()

    override fun setGameParams(game: String, gameBiz: String) {
        SDKInfo.callerInfo.game = game
        SDKInfo.callerInfo.gameBiz = gameBiz
    }

    override fun setGameVersion(params: String) {
        SDKInfo.callerInfo.gameVersion = params
    }

    override fun setFullGameVersion(params: String) {
        SDKInfo.callerInfo.fullGameVersion = params
    }

    override fun setDomainPrefix(params: String) {
        SDKInfo.callerInfo.domainPrefix = params
    }

    override fun getMultiRegionLang(key: String): String = MultiRegionManager.getLanguage(key)

    override fun getGame(): String = SDKInfo.game()

    override fun getGameBiz(): String = SDKInfo.gameBiz()

    /**
     * Builds a JSON text with the SDK's device id and the model, brand, release and API level from
     * android.os.Build.
     */
    fun nativeDeviceInfo(): String = JSONObject().apply {
        put("device_id", SDKInfo.deviceId())
        put("device_model", Build.MODEL)
        put("device_brand", Build.BRAND)
        put("sys_version", Build.VERSION.RELEASE)
        put("sdk_int", Build.VERSION.SDK_INT)
    }.toString()

    /**
     * The methods below do nothing for this module. envChanged skips it for that reason.
     */
    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    /**
     * Routes the game's calls by function name to the methods of InfoModule.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become empty text, so each setter below stores "" instead of null.
            val paramsString = params ?: ""
            when (functionName) {
                InvokeName.SET_GAME_PARAMETERS -> {
                    // Invalid JSON gives an empty object, so optString sets both game and game_biz
                    // to "".
                    val json = try { JSONObject(paramsString) } catch (e: Exception) { JSONObject() }
                    setGameParams(json.optString("game"), json.optString("game_biz"))
                }
                InvokeName.SET_GAME_VERSION -> setGameVersion(paramsString)
                InvokeName.SET_FULL_GAME_VERSION -> setFullGameVersion(paramsString)
                InvokeName.SET_DOMAIN_PREFIX -> setDomainPrefix(paramsString)
                else -> {
                    // An unknown name is answered with code -10 only when the caller passed a
                    // callback index of 0 or more. Otherwise it is dropped.
                    if (index >= 0) {
                        com.landaren.combo.framework.DefaultInvokeCallback(index, "")
                            .callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * The answer is returned directly. An unknown name gets a JSON error whose ret is "-10"
         * and which names the Dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                InvokeName.GET_DEVICE_ID -> getDeviceId()
                InvokeName.GET_CHANNEL_ID -> getChannelId()
                InvokeName.GET_SUB_CHANNEL_ID -> getSubChannelId()
                // A null key is looked up as "".
                InvokeName.GET_REGION_MULTIPLE_LANGUAGE -> getMultiRegionLang(params ?: "")
                InvokeName.GET_NATIVE_DEVICE_INFO -> nativeDeviceInfo()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
            }
        }
    }
}
