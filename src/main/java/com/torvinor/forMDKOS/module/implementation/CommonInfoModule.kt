/*
 * Passes game-session data to the SDK: the server and role on entering the game, a device-id
 * override, and the user's bind state read back from the proxy. Null inputs are logged or ignored
 * rather than forwarded.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.forMDKOS.module.abstraction.IInfoModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.GameData
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.config.SdkConfig

open class CommonInfoModule : IInfoModule {

    override fun enterGame(data: GameData?) {
        if (data != null) {
            MiHoYoSDKProxy.getInstance().onEnterGame(data.serverId, data.roleId)
        } else {
            ComboLog.w("enterGame role and server info is invalid")
        }
    }

    override fun setDeviceId(params: Map<String, Any>?) {
        if(params != null){
            // A missing key gives a null id, and that null is still written to the config.
            val deviceId = params["default_key"] as String?
            if(SdkConfig.getInstance().gameConfig != null) { //需要判断sdk是否已经初始化
                // Writes into the existing game config, so an id set before init creates nothing
                // and is dropped.
                SdkConfig.getInstance().gameConfig.deviceId = deviceId
            }
        }
    }

    override fun getBindState(): String {
        // Returns the proxy's user state string unchanged.
        return MiHoYoSDKProxy.getInstance().userState
    }
}
