/*
 * Reads build constants once when the object loads, and asks the system for live values (Android
 * id, network, free disk and memory) on each read. Those needing a context give "", NONE, false or
 * 0 until init runs.
 */
package com.landaren.astrolabe.utils

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.io.File
import java.util.UUID

/** Facts about the device and the app that events carry. */
object Device {
    private var context: Context? = null

    fun init(context: Context) {
        // The application context is kept, so no activity is held; the given context is used only
        // when it has none.
        this.context = context.applicationContext ?: context
    }

    /**
     * Each build field is read once when the object is first used; a null becomes "".
     */
    @JvmField val deviceModel: String = Build.MODEL ?: ""
    @JvmField val deviceBrand: String = Build.BRAND ?: ""
    @JvmField val deviceManufacturer: String = Build.MANUFACTURER ?: ""
    @JvmField val deviceProduct: String = Build.PRODUCT ?: ""
    @JvmField val deviceName: String = Build.DEVICE ?: ""
    @JvmField val osVersion: String = Build.VERSION.RELEASE ?: ""
    @JvmField val apiLevel: Int = Build.VERSION.SDK_INT
    /**
     * The first supported ABI is the device's preferred one; an empty list gives "".
     */
    @JvmField val cpuArch: String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    @JvmField val romName: String = Build.DISPLAY ?: ""

    fun getDeviceBrand(): String = deviceBrand

    fun getDeviceManufacturer(): String = deviceManufacturer

    /** The Android id of this app on this device, "" before init. */
    val deviceId: String
        get() = context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""

    /** True when an su binary lies in a usual place. */
    fun isRoot(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    private fun capabilities(): NetworkCapabilities? {
        // Null without init or without the service; when there is no active network, the
        // capabilities come back null.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return cm.getNetworkCapabilities(cm.activeNetwork)
    }

    /**
     * True only when there is an active network, which does not prove that it reaches the
     * internet.
     */
    fun isNetworkAvailable(): Boolean = capabilities() != null

    /** "WIFI", "MOBILE", "OTHER" or "NONE". */
    val networkType: String
        get() {
            val caps = capabilities() ?: return "NONE"
            // Wi-Fi is checked first, so a network with both transports reports WIFI; other
            // transports, such as Ethernet, give OTHER.
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> "OTHER"
            }
        }

    /**
     * Shares the context that Device.init stores.
     */
    object App {
        /** A new id for each report. */
        val reportId: String get() = UUID.randomUUID().toString()

        val packageName: String get() = context?.packageName ?: ""

        /** Free bytes of the data partition. */
        val freeDiskSize: Long get() = StatFs(Environment.getDataDirectory().path).availableBytes

        /** Free bytes of memory. */
        val freeMemorySize: Long
            get() {
                // Gives 0 before init.
                val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0
                // getMemoryInfo fills the new MemoryInfo, and availMem is read from it afterwards.
                return ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }.availMem
            }
    }
}
