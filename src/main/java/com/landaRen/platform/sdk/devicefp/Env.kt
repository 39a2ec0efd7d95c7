package com.landaren.platform.sdk.devicefp

/** Server environment of the fingerprint service. */
enum class Env {
    RELEASE, PRE, PTS, DEV, DEV_OS, PTS_OS, PRE_OS, RELEASE_OS
}
