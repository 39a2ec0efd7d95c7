package com.landaren.platform.sdk.devicefp

/** Gives the fingerprint server's host for the environment set last. */
interface IHostProvider {
    val host: String

    fun setEnv(env: Env)
}
