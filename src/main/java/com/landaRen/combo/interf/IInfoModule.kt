/*
 * Game-facing info contract. It reads device, channel and sub-channel ids, accepts game
 * parameters, version strings and a domain prefix, and looks up region language text by key.
 */
package com.landaren.combo.interf

interface IInfoModule : IComboModuleInterfaceRoot {
    /**
     * String keys for the info operations. GET_NATIVE_DEVICE_INFO has no matching method in this
     * interface.
     */
    object InvokeName {
        const val GET_DEVICE_ID = "get_device_id"
        const val GET_CHANNEL_ID = "get_channel_id"
        const val GET_SUB_CHANNEL_ID = "get_sub_channel_id"
        const val SET_GAME_PARAMETERS = "set_game_parameters"
        const val SET_GAME_VERSION = "set_game_version"
        const val SET_FULL_GAME_VERSION = "set_full_game_version"
        const val SET_DOMAIN_PREFIX = "set_domain_prefix"
        const val GET_REGION_MULTIPLE_LANGUAGE = "get_region_multiple_language"
        const val GET_NATIVE_DEVICE_INFO = "get_native_device_info"
    }

    fun getDeviceId(): String

    fun getChannelId(): String

    fun getSubChannelId(): String

    fun setGameParams(game: String, gameBiz: String)

    fun setGameVersion(params: String)

    fun setFullGameVersion(params: String)

    fun setDomainPrefix(params: String)

    /**
     * Returns text for the given key.
     */
    fun getMultiRegionLang(key: String): String

    fun getGame(): String

    fun getGameBiz(): String
}
