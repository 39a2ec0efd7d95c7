/*
 * Supplies the OS-specific parameter source and host to AbstractDeviceUniqueIdentifier. It also
 * exposes the advertising ID and app set ID, both read through OSRequiredParams.
 */
package com.landaren.platform.sdk.devicefp.os

import com.landaren.platform.sdk.devicefp.AbstractDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.CommonRequiredParams
import com.landaren.platform.sdk.devicefp.IHostProvider
import com.landaren.platform.sdk.devicefp.os.internal.OSNetHost
import com.landaren.platform.sdk.devicefp.os.internal.OSRequiredParams

object DeviceUniqueIdentifierOS: AbstractDeviceUniqueIdentifier() {

    /**
     * Each access returns the same singleton object.
     */
    override val requiredParams: CommonRequiredParams
        get() = OSRequiredParams

    override val hostProvider: IHostProvider
        get() = OSNetHost

    fun getAdId(): String = OSRequiredParams.getAdId()

    fun getAppSetId(): String = OSRequiredParams.getAppSetId()
}
