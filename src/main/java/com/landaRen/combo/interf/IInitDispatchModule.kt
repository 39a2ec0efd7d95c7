package com.landaren.combo.interf

/**
 * Module "all": settings the game passes once for the whole SDK.
 */
interface IInitDispatchModule : IComboModuleInterfaceRoot {
    fun setDeviceId(deviceId: String?)

    fun setEnvironmentForInit(info: String?)

    fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String)

    fun setLanguageForInit(lang: String?)

    fun setVolume(info: String?)
}
