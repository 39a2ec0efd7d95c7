/*
 * Chained setters each return the same builder, and build copies the current values into a Config.
 * deviceId defaults to empty, platform to 2 and env to RELEASE.
 */
package com.landaren.platform.sdk.devicefp

class ConfigBuilder(private val appName: String) {
    var deviceId: String = ""
        private set

    var platform: String = "2"
        private set

    var env: Env = Env.RELEASE
        private set

    fun deviceId(deviceId: String): ConfigBuilder = apply { this.deviceId = deviceId }

    fun platform(platform: String): ConfigBuilder = apply { this.platform = platform }

    fun env(env: Env): ConfigBuilder = apply { this.env = env }

    fun build(): Config {
        return Config(appName, deviceId, platform, env)
    }
}
