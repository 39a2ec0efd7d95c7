/*
 * Contract for a device fingerprint service, set up with a context, a logger and a Config, plus
 * the callback type that receives a changed fingerprint string.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context

/** The device fingerprint service: obtain() gives the current fingerprint. */
interface IDeviceUniqueIdentifier {
    fun init(context: Context)

    fun setLogger(logger: IDeviceFingerLogger)

    fun generateWithConfig(config: Config)

    fun obtain(): String

    fun registerFingerprintChangeListener(listener: IFingerprintChangedListener)

    fun unregisterFingerprintChangeListener(listener: IFingerprintChangedListener)
}

interface IFingerprintChangedListener {
    fun onDeviceFingerprintChange(deviceFingerprint: String)
}
