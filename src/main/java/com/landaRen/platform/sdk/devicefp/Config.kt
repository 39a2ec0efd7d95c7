package com.landaren.platform.sdk.devicefp

/**
 * SDK 配置
 */
data class Config(
    val appName: String,
    val deviceId: String,
    val platform: String,
    val env: Env,
)
