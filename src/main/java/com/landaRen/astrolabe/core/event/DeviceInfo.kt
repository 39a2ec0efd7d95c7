/*
 * Builds the DeviceInfo section of each report from Device values. isRoot() is called afresh every
 * time the map is built.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.utils.Device

class DeviceInfo {

    fun getDeviceInfo(): Map<String, Any> {
        return mapOf(
            KEY_PLATFORM to "Android",
            KEY_DEVICE_MODEL to Device.deviceModel,
            KEY_BRAND to Device.deviceBrand,
            KEY_DEVICE_NAME to Device.deviceName,
            KEY_SYSTEM_VERSION to "Android ${Device.osVersion},level ${Device.apiLevel}",
            KEY_CPU_ARCHITECTURE to Device.cpuArch,
            KEY_ROM to Device.romName,
            KEY_IS_ROOT to Device.isRoot(),
            KEY_DEVICE_ID to Device.deviceId
        )
    }

    companion object {
        /**
         * These strings are field names in the uploaded JSON.
         */
        const val KEY_PLATFORM = "Platform"
        const val KEY_DEVICE_MODEL = "DeviceModel"
        const val KEY_BRAND = "Brand"
        const val KEY_DEVICE_NAME = "DeviceName"
        const val KEY_SYSTEM_VERSION = "SystemVersion"
        const val KEY_CPU_ARCHITECTURE = "CPUArchitecture"
        const val KEY_ROM = "Rom"
        const val KEY_IS_ROOT = "IsRoot"
        const val KEY_DEVICE_ID = "DeviceId"


    }
}
