/*
 * Persists the advertising ID and app set ID in encrypted SharedPreferences. init must run first.
 * Until it succeeds, every getter returns an empty string and every setter only logs. Setters skip
 * the write when the value has not changed.
 */
package com.landaren.platform.sdk.devicefp.os.internal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException

object OSParamsEncryptedStore {
    private const val TAG = "OSParamsStoreLog"
    private const val FILE_NAME: String = "plat_devicefp_os_params"
    private const val KEY_AD_ID: String = "key_advertising_id"
    private const val KEY_APP_SET_ID: String = "key_app_set_id"

    /**
     * Stays null if init was never called or if creating the key or file failed.
     */
    private var sharedPreferences: SharedPreferences? = null
    fun init(context: Context) {
        if (OSParamsEncryptedStore.sharedPreferences == null) {
            val applicationCtx = context.applicationContext
            try {
                // The master key lives in the Android Keystore. Key names use deterministic
                // AES-SIV, so a given name always maps to the same stored entry, while values use
                // AES-GCM.
                val masterKey = MasterKey.Builder(applicationCtx)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
                OSParamsEncryptedStore.sharedPreferences = EncryptedSharedPreferences.create(
                    applicationCtx,
                    FILE_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: GeneralSecurityException) {
                Log.e(TAG, "GeneralSecurityException in AccountManager.init", e)
            } catch (e: IOException) {
                Log.e(TAG, "IOException in AccountManager.init", e)
            }
        } else {
            Log.d(TAG, "sharedPreferences is already initialized")
        }
    }

    /**
     * Returns an empty string both when nothing is stored yet and when the store is unavailable,
     * so callers cannot tell the two apart.
     */
    fun getAdId(): String = if (sharedPreferences != null) {
        sharedPreferences?.getString(KEY_AD_ID, "") ?: ""
    } else {
        Log.e(TAG,"Error in getAdId(), sharedPreferences is not initialized")
        ""
    }

    fun setAdId(value: String) {
        // When the store is unavailable, getAdId returns empty, so setting an empty ID is skipped
        // as unchanged.
        if (value == getAdId()) {
            Log.d(TAG,"same adId, skip write")
        } else {
            if (sharedPreferences != null) {
                // apply() updates memory at once and writes to disk in the background.
                sharedPreferences?.edit()?.putString(KEY_AD_ID, value)?.apply()
                Log.d(TAG, "adid is updated in sp: $value")
            } else {
                Log.e(TAG,"Error in setAdId(), sharedPreferences is not initialized")
            }
        }
    }

    fun getAppSetId(): String = if (sharedPreferences != null) {
        sharedPreferences?.getString(KEY_APP_SET_ID, "") ?: ""
    } else {
        Log.e(TAG,"Error in getAppSetId(), sharedPreferences is not initialized")
        ""
    }

    /**
     * Behaves exactly like setAdId, but under KEY_APP_SET_ID.
     */
    fun setAppSetId(value: String) {
        if (value == getAppSetId()) {
            Log.d(TAG,"same appSetId, skip write")
        } else {
            if (sharedPreferences != null) {
                sharedPreferences?.edit()?.putString(KEY_APP_SET_ID, value)?.apply()
                Log.d(TAG, "appSetId is updated in sp: $value")
            } else {
                Log.e(TAG,"Error in setAppSetId(), sharedPreferences is not initialized")
            }
        }
    }
}
