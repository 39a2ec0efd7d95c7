/*
 * Holds process-wide SDK identity values: versions, channel and client type, orientation, device
 * id, environment info, and a caller info whose fields can override config values. initSDKInfo
 * must run before envInfo, game() or targetGame() are used, because those read lateinit properties
 * that throw until assigned. Getters for values the caller can override go through priorityValue,
 * which prefers a non-empty caller value over the config-loaded one. updateWithEnv and
 * updateWithEnvAndGameBiz later replace the environment info and the caller's gameBiz.
 */
package com.landaren.combo.info

import android.content.Context
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig
import java.net.URLEncoder
import java.util.Locale

object SDKInfo {

    /**
     * The getter is renamed to envInfo because its default JVM name would clash with the explicit
     * getEnvInfo() below. The same pattern applies to the other renamed getters.
     */
    @get:JvmName("envInfo")
    lateinit var envInfo: EnvInfo
        private set

    fun getEnvInfo(): EnvInfo = envInfo

    /**
     * The language is fixed once, at object initialization, from the oversea flag. The other
     * fields start empty, so the priorityValue getters fall back to config values until the caller
     * sets them.
     */
    @get:JvmName("callerInfo")
    val callerInfo: CallerInfo = CallerInfo(
        "", "", "", "",
        if (ConfigCenter.currentConfig().isOversea) "en" else "zh-cn", "", ""
    )

    fun getCallerInfo(): CallerInfo = callerInfo

    fun getClientType(): Int = clientType

    @get:JvmName("clientType")
    var clientType: Int = 2
        private set

    fun getChannelId(): Int = channelId

    @get:JvmName("channelId")
    var channelId: Int = 1
        private set

    var orientation: Int = 0
        private set

    fun getChannelVersion(): String = channelVersion

    @get:JvmName("channelVersion")
    var channelVersion: String = ""
        private set

    fun getComboVersion(): String = comboVersion

    @get:JvmName("comboVersion")
    var comboVersion: String = "0.0.0"
        private set

    // region config center

    /**
     * 子渠道ID
     */
    private var subChannelId: Int = 1
    private var domainPrefix: String = ""
    private var gameBiz: String = ""
    private var deviceId: String = ""
    private lateinit var game: String

    fun initSDKInfo(context: Context) {

        val envConfigInner = ConfigCenter.loadConfig(0)
        val runtimeConfig = ConfigCenter.runtimeConfig()

        comboVersion = "2.7.0"
        // A missing channel_id gives 1. A non-numeric value makes toInt throw, which aborts the
        // rest of initialization.
        channelId = runtimeConfig.extensionValue("channel_id")?.toInt()
            ?: 1
        domainPrefix = envConfigInner.domainPrefix ?: ""
        gameBiz = envConfigInner.gameBiz
        // horizontal true maps to 0 and false maps to 1.
        orientation = if (envConfigInner.horizontal) 0 else 1
        clientType = runtimeConfig.load("client_type")?.toInt()
                ?: 2
        subChannelId = runtimeConfig.extensionValue("sub_channel_id")?.toInt() ?: 1
        initDeviceId(context)
        game = ConfigCenter.runtimeConfig().game()
        // This must follow the comboVersion assignment, because a missing channel_version falls
        // back to it, giving "2.7.0".
        channelVersion = ConfigCenter.runtimeConfig()
            .extensionValue("channel_version")
                ?: comboVersion
        // Assigned last, so envInfo stays uninitialized if any earlier step throws.
        envInfo = envConfigInner.toEnvInfo()
    }

    fun initDeviceId(context: Context){
        deviceId = DeviceUtils.getDeviceID(context.applicationContext)
    }

    fun updateWithEnv(env: Int) {
        val config = ConfigCenter.loadConfig(env)
        // Copies the environment's own gameBiz into callerInfo, replacing any gameBiz the caller
        // had set.
        callerInfo.gameBiz = config.gameBiz
        envInfo = config.toEnvInfo()
    }

    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String) {
        callerInfo.gameBiz = gameBiz
        envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }

    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        return ConfigCenter.loadConfig(env, gameBiz).toEnvInfo()
    }

    fun targetGame(): String? {
        return priorityValue(callerInfo.game, game)
    }

    fun deviceId(): String {
        // The chosen id, which may come from the caller or the device, is URL-encoded with the
        // platform default charset.
        return URLEncoder.encode(priorityValue(callerInfo.deviceId, deviceId))
    }

    fun domainPrefix(): String {
        return priorityValue(callerInfo.domainPrefix, domainPrefix)
    }

    fun gameBiz(): String {
        return priorityValue(callerInfo.gameBiz, gameBiz)
    }
    /**
     * 游戏缩写
     */
    fun game(): String {
        return priorityValue(callerInfo.game, game)
    }

    /**
     * 子渠道ID，为1时取官方包渠道ID
     */
    fun subChannelId(): Int {
        // Example: a stored value of 1 becomes 0 for oversea configs and stays 1 otherwise. Any
        // other value, such as 5, is returned unchanged.
        var subChannelIdT = subChannelId
        if (subChannelIdT == 1) {
            subChannelIdT = officialPackageChannelId()
        }
        return subChannelIdT
    }

    /**
     * 获取国家码，The three-letter country code for this locale.
     *
     * @return The three-letter country code for this locale.
     * @throws MissingResourceException Throws MissingResourceException if the three-letter country
     * code for this locale does not appear in ISO 3166.
     * 此方法无网络请求。
     */
    fun countryCode(): String {
        // Locale.getDefault() reflects the device locale at call time, so the result can change
        // between calls.
        return Locale.getDefault().isO3Country
    }

    // endregion

    // region private method

    private fun officialPackageChannelId(): Int {
        return if (ConfigCenter.currentConfig().isOversea) {
            0
        } else {
            1
        }
    }

    private fun EnvConfig.toEnvInfo(): EnvInfo {
        return EnvInfo(env, appId, appKey)
    }

    /**
     * The default test accepts any non-null value that is not an empty string, so an empty caller
     * value falls back.
     */
    private fun <T> priorityValue(value: T, defaultValue: T, accept: (T) -> Boolean = { it != null && !(it is CharSequence && it.isEmpty()) }): T {
        // Example: callerInfo.gameBiz "" with a config value "x" returns "x", while a caller value
        // "y" returns "y".
        return if (accept(value)) {
            value
        } else {
            defaultValue
        }
    }

    // endregion
}
