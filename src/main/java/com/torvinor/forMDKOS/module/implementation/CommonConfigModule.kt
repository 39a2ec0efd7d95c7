/*
 * Initializes the SDK proxy from the channel parameters, the device id and the SDK's current
 * language, and exposes setters for environment and language. Init results come back through an
 * anonymous callback that calls `initFinish` on success and then forwards the result to the
 * caller. A shared flag blocks a result from being forwarded again while an earlier one is still
 * being delivered. Exceptions thrown during setup are logged and turned into a failure callback.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.forMDKOS.module.abstraction.IConfigModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.config.EnvConfig
import com.landaren.combo.info.SDKInfo
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.InitCallback
import com.dalvivex.sdk.platform.config.GameConfig
import com.dalvivex.sdk.platform.config.SdkConfig

class CommonConfigModule : IConfigModule {
    /**
     * True only while a result is being delivered to the caller's callback; it is reset right
     * after, so later results are forwarded again.
     */
    private var initCallbackFlag = false
    override fun init(initCallback: InitCallback?) {
        try{
            val channelParams: EnvConfig = SDKData.getInstance().getChannelParams()
            val gameConfig = GameConfig()
            gameConfig.gameKey = channelParams.gameBiz
            gameConfig.appKey = channelParams.cpAppKey
            gameConfig.deviceId = SDKInfo.deviceId()
            gameConfig.lang = SdkConfig.getInstance().lang
            MiHoYoSDKProxy.getInstance().init(gameConfig, object : InitCallback {
                override fun onSuccess() {
                    // Skips a result that arrives while another is still being delivered, for
                    // example one fired from inside the caller's handler.
                    if(!initCallbackFlag) {
                        initCallbackFlag = true
                        // Runs before the caller hears of success, so the SDK is marked finished
                        // when `onSuccess` runs.
                        MiHoYoSDKProxy.getInstance().initFinish()
                        initCallback?.onSuccess()
                        initCallbackFlag = false
                    }
                }

                override fun onFailed(msg: String) {
                    if(!initCallbackFlag) {
                        initCallbackFlag = true
                        initCallback?.onFailed(msg)
                        initCallbackFlag = false
                    }
                }
            })
        }catch (e: Throwable){
            ComboLog.e("init exception",e)
            if(!initCallbackFlag) {
                // Falls back to a fixed text when the throwable has no message.
                initCallback?.onFailed(e.message ?: "init exception")
            }
        }
    }

    override fun setEnv(env: String?) {
        MiHoYoSDKProxy.getInstance().setEnv(env)
    }

    override fun setLanguage(language: String?) {
        MiHoYoSDKProxy.getInstance().setLang(language)
    }

    override fun setGameResType(type: String?) {
        // intentionally empty
    }
}
