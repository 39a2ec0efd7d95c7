package com.landaren.combo.devicefingerprint

import com.landaren.platform.sdk.devicefp.IDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.os.DeviceUniqueIdentifierOS
import com.torvinor.support.base.utils.AppContextUtils

/** Gives the device fingerprint service, bound to the application context on first use. */
object DeviceFPProxy {
    private var instance: IDeviceUniqueIdentifier? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): IDeviceUniqueIdentifier? =
        instance ?: DeviceUniqueIdentifierOS.also { it.init(AppContextUtils.appContext) }.also { instance = it }
}
