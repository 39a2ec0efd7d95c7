package com.landaren.combo.info

/** The app id and key of the environment in use. */
data class EnvInfo(val env: Int, val appId: Int, val appKey: String)
