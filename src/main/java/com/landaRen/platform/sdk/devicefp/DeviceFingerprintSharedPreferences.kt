package com.landaren.platform.sdk.devicefp

import android.content.Context
import org.json.JSONObject
import java.util.UUID

/**
 * Stores the fingerprint and the seed. Until the server gives one, the fingerprint is a local id:
 * a default id (shorter than 11 characters) or, after a failed request, an error id.
 */
internal object DeviceFingerprintSharedPreferences {
    private const val FILE = "device_fingerprint"
    private const val KEY_FP = "device_fp"
    private const val KEY_SEED = "seed_id"

    private fun sp(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getDeviceFingerprint(context: Context): String? = sp(context).getString(KEY_FP, null)

    fun saveDeviceFingerprint(context: Context, fp: String) {
        sp(context).edit().putString(KEY_FP, fp).apply()
    }

    fun getSeedId(context: Context): String? = sp(context).getString(KEY_SEED, null)

    fun saveSeedId(context: Context, seed: String) {
        sp(context).edit().putString(KEY_SEED, seed).apply()
    }

    /** A new seed: {"seedId": random uuid, "seedTime": now in ms}. */
    fun newSeedId(): String = JSONObject()
        .put("seedId", UUID.randomUUID().toString())
        .put("seedTime", System.currentTimeMillis().toString())
        .toString()

    fun newDefaultDeviceId(): String = random(10)

    fun newErrorDeviceId(): String = "error" + random(8)

    private fun random(length: Int) = UUID.randomUUID().toString().replace("-", "").take(length)
}
