/*
 * Describes the three APM event kinds: each class fixes its application and event ids and names
 * from IServiceInfo, and they share one upload path on the host that switchEnv picks.
 */
package com.landaren.astrolabe.core.event

/** Where each kind of event goes; the host follows IServiceInfo.switchEnv. */
enum class ServiceEnv {
    DEV, PROD, OS_PROD
}

/**
 * The startup, crash and APM events all post to this one path; only their ids tell them apart.
 */
private const val UPLOAD_PATH = "apm/dataUpload"

class StartUpServiceInfo : IServiceInfo {
    override val applicationId = IServiceInfo.APM_APPLICATION_ID
    override val applicationName = IServiceInfo.APM_APPLICATION_NAME
    override val eventId = IServiceInfo.STARTUP_EVENT_ID
    override val eventName = IServiceInfo.STARTUP_EVENT_NAME
    /**
     * A getter rather than a stored value, so each read calls switchEnv again and follows the
     * environment current at that moment.
     */
    override val url: String get() = IServiceInfo.switchEnv() + UPLOAD_PATH
}

class CrashServiceInfo : IServiceInfo {
    override val applicationId = IServiceInfo.APM_APPLICATION_ID
    override val applicationName = IServiceInfo.APM_APPLICATION_NAME
    override val eventId = IServiceInfo.CRASH_EVENT_ID
    override val eventName = IServiceInfo.CRASH_EVENT_NAME
    override val url: String get() = IServiceInfo.switchEnv() + UPLOAD_PATH
}

class ApmServiceInfo : IServiceInfo {
    override val applicationId = IServiceInfo.APM_APPLICATION_ID
    override val applicationName = IServiceInfo.APM_APPLICATION_NAME
    override val eventId = IServiceInfo.APM_EVENT_ID
    override val eventName = IServiceInfo.APM_EVENT_NAME
    override val url: String get() = IServiceInfo.switchEnv() + UPLOAD_PATH
}
