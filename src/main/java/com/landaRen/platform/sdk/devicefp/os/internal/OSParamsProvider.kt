/*
 * Uses a ContentProvider only for its startup hook. The system calls attachInfo as the app process
 * starts, before Application.onCreate, and this refreshes both IDs into OSParamsEncryptedStore.
 * Both fetches are asynchronous. A read that happens before a fetch finishes sees the value stored
 * by an earlier launch, or an empty string on first run.
 */
package com.landaren.platform.sdk.devicefp.os.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.Task

import java.io.IOException

/**
 * 广告 id 和 app_set_id 会被加密存储到 sp 中，再暴露给 devicefp 包
 * 大致过程是：
 * 在 attachInfo() 时初始化加密 sp，通过 [updateAndroidAdvertisingId] 和
 * [updateAppSetId] 获取参数，结果通过回调通知给 OSParamsProvider，而后由 OSParamsProvider
 * 把结果加密存储，最后通过 sp 共享给 devicefp 包
 */
class OSParamsProvider : ContentProvider() {

    override fun attachInfo(context: Context, info: ProviderInfo?) {
        super.attachInfo(context, info)

        // This must run before both fetches so their callbacks find the store ready. The fetches
        // finish after attachInfo returns.
        OSParamsEncryptedStore.init(context)
        updateAndroidAdvertisingId(context, object : IAdvertisingIdCallback {
            override fun onGotAdId(adId: String) {
                OSParamsEncryptedStore.setAdId(adId)
            }
        })
        updateAppSetId(context, object : IGetAppSetIdCallback {
            override fun onGotAppSetId(appSetId: String) {
                OSParamsEncryptedStore.setAppSetId(appSetId)
            }
        })

        Log.d("OSParamsProviderLog", "attachInfo() is called, start update params")
    }

    /**
     * getAdvertisingIdInfo blocks and refuses to run on the main thread, so it runs on its own
     * thread, which also does the store write. A null ID is skipped, and the previously stored
     * value stays.
     */
    private fun updateAndroidAdvertisingId(context: Context, callback: IAdvertisingIdCallback) {
        Thread {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val adId = advertisingIdInfo.id
                if (adId != null) {
                    callback.onGotAdId(adId)
                }
            } catch (e: IOException) {
                Log.e("OSParamsProviderLog", e.message ?: "IOException in getAdvertisingIdInfo")
            } catch (e: IllegalStateException) {
                Log.e("OSParamsProviderLog", e.message ?: "IllegalStateException in getAdvertisingIdInfo")
            } catch (e: GooglePlayServicesNotAvailableException) {
                Log.e("OSParamsProviderLog", e.message ?: "GooglePlayServicesNotAvailableException")
            } catch (e: GooglePlayServicesRepairableException) {
                Log.e("OSParamsProviderLog", e.message ?: "GooglePlayServicesRepairableException")
            } catch (throwable: Throwable) {
                Log.e("OSParamsProviderLog", throwable.message ?: "Throwable in getAdvertisingIdInfo")
            }
        }.start()
    }

    /**
     * The Task listeners run on the main thread once the lookup completes. A failure reaches only
     * the completion listener, which just logs it.
     */
    private fun updateAppSetId(context: Context, callback: IGetAppSetIdCallback) {
        val client = AppSet.getClient(context)
        val appSetIdInfo: Task<AppSetIdInfo> = client.appSetIdInfo
        appSetIdInfo.addOnSuccessListener {
            val appSetId = it?.id
            if (appSetId != null) {
                callback.onGotAppSetId(appSetId)
            }
            Log.d("OSParamsProviderLog", "Get app_set_id success: ${it?.id}")
        }
        appSetIdInfo.addOnCompleteListener {
            Log.d("OSParamsProviderLog", "Get app_set_id completed")
        }
    }

    /**
     * The provider serves no data. Query, getType, insert, delete and update return null or 0.
     */
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    private interface IAdvertisingIdCallback {
        fun onGotAdId(adId: String)
    }

    private interface IGetAppSetIdCallback {
        fun onGotAppSetId(appSetId: String)
    }
}
