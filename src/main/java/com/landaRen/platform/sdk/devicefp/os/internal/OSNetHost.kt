package com.landaren.platform.sdk.devicefp.os.internal

import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.IHostProvider

/** The fingerprint host from the SDK's settings ("deviceFpHost" of the current env config). */
internal object OSNetHost : IHostProvider {
    var env: Env = Env.RELEASE
        private set

    override val host: String
        get() = ConfigCenter.currentConfig().url("deviceFpHost").removeSuffix("/")

    override fun setEnv(env: Env) {
        this.env = env
    }
}
