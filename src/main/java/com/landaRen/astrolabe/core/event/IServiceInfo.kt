/*
 * Describes a reporting endpoint as an application id and name, an event id and name, and a URL.
 * The companion holds shared ids and names for SDK and APM applications and for the startup, crash
 * and APM events. switchEnv picks the host: selectEnv returns DEV in a debug service environment,
 * PROD when the area is "cn", and OS_PROD otherwise, and each maps to its own keeper param.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.utils.BaseUtils

interface IServiceInfo {
    val applicationId: Int
    val applicationName: String
    val eventId: Int
    val eventName: String
    val url: String

    companion object {
        //事件等级
        const val SDK_APPLICATION_ID = 900001
        const val SDK_APPLICATION_NAME = "mihoyosdk"

        //APM事件
        const val APM_APPLICATION_ID = 900007
        const val APM_APPLICATION_NAME = "apm"

        const val STARTUP_EVENT_ID = 100010
        const val STARTUP_EVENT_NAME = "StartUpReport"

        const val CRASH_EVENT_ID = 100003
        const val CRASH_EVENT_NAME = "CrashLog"

        const val APM_EVENT_ID = 100011
        const val APM_EVENT_NAME = "APMReport"


        //事件 url: string resources of the app (res/values/apm_strings.xml)
        private val HOST_DEV get() = Params.App.loadKeeperParam("apm_host_dev")
        private val HOST_PROD get() = Params.App.loadKeeperParam("apm_host_prod")
        private val HOST_OS_PROD get() = Params.App.loadKeeperParam("apm_host_os_prod")

        private fun selectEnv(): ServiceEnv {
            // The debug check comes first, so a debug environment gets DEV even when the area is
            // "cn".
            return when {
                BaseUtils.isServiceEnvDebug() -> {
                    ServiceEnv.DEV
                }
                Params.App.area == "cn" -> {
                    ServiceEnv.PROD
                }
                else -> {
                    ServiceEnv.OS_PROD
                }
            }
        }

        fun switchEnv(): String {
            return when (selectEnv()) {
                ServiceEnv.DEV -> {
                    HOST_DEV
                }
                ServiceEnv.PROD -> {
                    HOST_PROD
                }
                ServiceEnv.OS_PROD -> {
                    HOST_OS_PROD
                }
            }
        }
    }
}
