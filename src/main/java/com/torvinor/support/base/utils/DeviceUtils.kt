/*
 * Collects device, system and usage facts as plain strings, numbers and 0/1 flags, reading
 * platform services, system settings, Build fields and files under /proc and /system. Every
 * function and property accessor first asks the m__m director whether its own fixed index is
 * redirected; if so it returns whatever invocationDispatch yields, cast to the member's type, and
 * only otherwise runs its local body. Two kinds of state live across calls: the root answer in
 * cachedIsRooted for the life of the process, and the Android ID and device ID in PreferenceTools
 * storage. getDeviceID builds on getAndroidID, and both wait for BaseInfo to report initialization
 * before they fill that storage. Many readers swallow failures and return placeholders such as
 * "Unknown", 0 or -99 instead of throwing.
 */
package com.torvinor.support.base.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.StorageStatsManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager

import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Collections

/**
 * Single shared instance. Each member passes its own index, from 0 to 39, to isRedirect and
 * invocationDispatch, and that index is the only value telling the director which member is
 * calling. New members need a fresh index, and existing indices must stay unchanged.
 */
object DeviceUtils {
    // 热修复运行时的重定向入口，非空时由其接管各方法
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Preference key under which getDeviceID stores the generated ID. Because of the custom
     * getter, even reading this constant goes through redirect index 0 before the backing field is
     * used.
     */
    val DEVICE_ID_KEY: String = "device_id"
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * Preference key for the cached Android ID in getAndroidID, read through redirect index 1.
     */
    val ANDROID_ID_KEY: String = "android_id"
        get() {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                return director.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * Default key prefix that getCpuModel matches in /proc/cpuinfo. It must stay lowercase,
     * because each line is lowercased before the startsWith test. It is read through redirect
     * index 2.
     */
    val CPU_NAME: String = "hardware"
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * Memo for isRooted: -1 means not yet computed, and 1 or 0 is the final answer for the
     * process. Getter and setter use separate indices, 3 and 4. When the setter is redirected, the
     * backing field is left untouched.
     */
    var cachedIsRooted: Int = -1
        get() {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                return director.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                director.invocationDispatch(4, this, value)
                return
            }
            field = value
        }

    /**
     * 获取手机屏幕横边长（像素）
     */
    fun getScreenResolutionX(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, context) as Int
        }
        // Width comes from the context's resource metrics. getScreenResolutionY instead prefers
        // the display's real metrics, so the two values can be measured against differently sized
        // areas.
        val resources: Resources = context.resources
        val dm: DisplayMetrics = resources.getDisplayMetrics()
        return dm.widthPixels
    }

    /**
     * 获取手机屏幕高边长（像素）
     */
    fun getScreenResolutionY(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, context) as Int
        }
        val dm = DisplayMetrics()
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (windowManager != null) {
            // Real metrics of the default display are used whenever a WindowManager is returned.
            // The resource metrics are only a fallback when that service is missing.
            windowManager.defaultDisplay.getRealMetrics(dm)
            return dm.heightPixels
        } else {
            val resources = context.resources
            return resources.displayMetrics.heightPixels
        }
    }

    /**
     * 获取当前网络类型,注意，需要权限 ACCESS_NETWORK_STATE
     *
     * @param context 可以填activity，也可以填application
     * @return "WiFi" "2G" "3G" "4G" "5G" other
     */
    fun getNetworkType(context: Context): String {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, context) as String
        }
        @Suppress("DEPRECATION") val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager?
        if (null != connectivityManager) {
            // Only the active network's NetworkInfo decides whether anything is connected at all,
            // and it also supplies the cellular subtype. The loop over all networks only decides
            // which transport is reported.
            val netInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            val allNetwork = connectivityManager.allNetworks
            if (netInfo != null && netInfo.isConnected) {
                // Networks are checked in the order allNetworks returns them. The first one
                // carrying Wi-Fi returns "WiFi". A cellular one returns a generation only when the
                // active subtype matches a listed constant; otherwise the loop moves on to the
                // next network.
                for (network in allNetwork) {
                    val nc =
                        connectivityManager.getNetworkCapabilities(network)
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return "WiFi"
                        } else if (nc.hasTransport(
                                NetworkCapabilities.TRANSPORT_CELLULAR
                            )
                        ) {
                            // Example: subtype NETWORK_TYPE_HSPA gives "3G" and NETWORK_TYPE_NR
                            // gives "5G". NETWORK_TYPE_UNKNOWN matches no branch, so the loop
                            // continues.
                            val type = netInfo.subtype
                            when (type) {
                                TelephonyManager.NETWORK_TYPE_1xRTT,
                                TelephonyManager.NETWORK_TYPE_CDMA,
                                TelephonyManager.NETWORK_TYPE_EDGE,
                                TelephonyManager.NETWORK_TYPE_GPRS,
                                TelephonyManager.NETWORK_TYPE_IDEN,
                                TelephonyManager.NETWORK_TYPE_GSM -> return "2G"
                                TelephonyManager.NETWORK_TYPE_EHRPD,
                                TelephonyManager.NETWORK_TYPE_EVDO_0,
                                TelephonyManager.NETWORK_TYPE_EVDO_A,
                                TelephonyManager.NETWORK_TYPE_EVDO_B,
                                TelephonyManager.NETWORK_TYPE_HSDPA,
                                TelephonyManager.NETWORK_TYPE_HSPA,
                                TelephonyManager.NETWORK_TYPE_HSPAP,
                                TelephonyManager.NETWORK_TYPE_HSUPA,
                                TelephonyManager.NETWORK_TYPE_UMTS,
                                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> return "3G"
                                // 19 为隐藏的 NETWORK_TYPE_LTE_CA
                                TelephonyManager.NETWORK_TYPE_LTE,
                                TelephonyManager.NETWORK_TYPE_IWLAN,
                                19 -> return "4G"
                                TelephonyManager.NETWORK_TYPE_NR -> return "5G"
                            }
                        }
                    }
                }
            }
        }
        // Reached when there is no ConnectivityManager, the active network is missing or not
        // connected, or no network produced a label above.
        return "other"
    }

    /**
     * 是否有 Vpn 代理
     */
    fun isProxy(): Int {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            return director.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
        }
        try {
            val niList = NetworkInterface.getNetworkInterfaces()
            if (niList != null) {
                for (intf in Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so a tunnel
                    // interface that exists but is inactive does not count.
                    if (!intf.isUp || intf.interfaceAddresses.size == 0) {
                        continue
                    }
                    // Only the exact names tun0 and ppp0 count; an interface named tun1, for
                    // example, still leads to 0.
                    if ("tun0" == intf.name || "ppp0" == intf.name) {
                        return 1
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure, including runtime and security exceptions, is logged and the method
            // reports 0, the same as when no tunnel is found.
            LogUtils.d("isProxy", e)
        }
        return 0
    }

    /**
     * 是否是模拟器
     *
     * @return 1是，0否
     */
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun isEmulator(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            return director.invocationDispatch(9, this, context) as Int
        }
        // SystemProperties is reached by reflection through the context's class loader. Reflective
        // failures are not caught here and propagate to the caller, as the @Throws list declares.
        val systemProperties = context.classLoader.loadClass("android.os.SystemProperties")
        val commands = systemProperties.getMethod("get", String::class.java)
            .invoke(systemProperties, "ro.kernel.qemu")
        // Only the exact text "1" counts as an emulator; any other value, including a null result,
        // gives 0.
        if (TextUtils.equals(commands?.toString(), "1")) {
            return 1
        }
        return 0
    }

    /**
     * 获取机型品牌
     *
     * @return String 品牌
     */
    fun getDeviceBrand(): String {
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            return director.invocationDispatch(10, this, *ArrayHelper.EMPTY) as String
        }
        // An empty brand falls back to "Unknown". The manufacturer and product readers below
        // follow the same rule.
        return if (TextUtils.isEmpty(Build.BRAND)) "Unknown" else Build.BRAND
    }

    /**
     * 获取机型制造商
     *
     * @return String 制造商
     */
    fun getDeviceManufacturer(): String {
        val director = m__m
        if (director != null && director.isRedirect(11)) {
            return director.invocationDispatch(11, this, *ArrayHelper.EMPTY) as String
        }
        return if (TextUtils.isEmpty(Build.MANUFACTURER)) "Unknown" else Build.MANUFACTURER
    }

    /**
     * 获取机型产品
     *
     * @return String 产品
     */
    fun getDeviceProduct(): String {
        val director = m__m
        if (director != null && director.isRedirect(12)) {
            return director.invocationDispatch(12, this, *ArrayHelper.EMPTY) as String
        }
        // Reads Build.MODEL, the same field getDeviceModel returns, but with the "Unknown"
        // fallback that getDeviceModel lacks.
        return if (TextUtils.isEmpty(Build.MODEL)) "Unknown" else Build.MODEL
    }

    /**
     * 获取设备操作系统版本, 如 4.4, 5.0 等
     */
    fun getDeviceVersion(): String {
        val director = m__m
        if (director != null && director.isRedirect(13)) {
            return director.invocationDispatch(13, this, *ArrayHelper.EMPTY) as String
        }
        // The release string is returned as is, with no fallback for an empty value.
        return Build.VERSION.RELEASE
    }

    /**
     * 获取 CPU 型号
     *
     * @return CPU型号
     */
    fun getCpuModel(type: String = CPU_NAME): String {
        val director = m__m
        if (director != null && director.isRedirect(14)) {
            return director.invocationDispatch(14, this, type) as String
        }
        // An empty string means not found. It stays empty when the file cannot be read or no key
        // matches, which triggers the Build.HARDWARE fallback below.
        var cpuModel = ""
        try {
            val fileReader = FileReader("/proc/cpuinfo")
            // use closes the reader, and with it the FileReader, on every exit path, including the
            // break.
            BufferedReader(fileReader).use { reader ->
                while (true) {
                    val value = reader.readLine() ?: break
                    // Lowercasing and splitting at the first colon followed by whitespace, limit
                    // 2, turns "Hardware\t: Foo Bar" into ["hardware\t", "foo bar"]. The tab
                    // before the colon therefore does not stop startsWith("hardware"), and a model
                    // taken from the file is always lowercase.
                    val array = value.lowercase().split(":\\s+".toRegex(), 2).toTypedArray()
                    // The first line whose key starts with type wins and ends the scan.
                    if (array[0].startsWith(type)) {
                        cpuModel = array[1]
                        break
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught; after logging, the value comes from Build.HARDWARE.
            LogUtils.d("getCpuModel", e)
        }
        if (cpuModel.isEmpty()) {
            // Build.HARDWARE is used unchanged, not lowercased, so its case can differ from a
            // value read from the file.
            cpuModel = Build.HARDWARE
        }
        return if (TextUtils.isEmpty(cpuModel)) "Unknown" else cpuModel
    }

    /**
     * 获取CPU核心数
     */
    fun getCpuCores(): Int {
        val director = m__m
        if (director != null && director.isRedirect(15)) {
            return director.invocationDispatch(15, this, *ArrayHelper.EMPTY) as Int
        }
        // Starts at 1, so a failure in availableProcessors still reports one core.
        var cpuCores = 1
        try {
            cpuCores = Runtime.getRuntime().availableProcessors()
        } catch (e: Exception) {
            LogUtils.d("getCpuCores", e)
        }
        return cpuCores
    }

    /**
     * 获取充电状态
     *
     * @return 1: 未在充电，2: USB 充电，3: 交流电或无线充电，0: 其他方式充电
     */
    fun getBatteryChargingStatus(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(16)) {
            return director.invocationDispatch(16, this, context) as Int
        }
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering with a null receiver just returns the current sticky ACTION_BATTERY_CHANGED
        // intent, without leaving a receiver registered.
        val iStatus = context.registerReceiver(null, iFilter)
        var status = -1
        if (iStatus != null) {
            status = iStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        }
        // A full battery counts as charging. Every other status, including -1 when no intent came
        // back, returns 1.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL
        if (!isCharging) {
            return 1
        }
        var plug = -1
        if (iStatus != null) {
            plug = iStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        }
        // Example: status CHARGING with plug USB gives 2, and plug AC or wireless gives 3. Any
        // other plug value, such as -1, gives 0.
        if (plug == BatteryManager.BATTERY_PLUGGED_USB) {
            return 2
        } else if (plug == BatteryManager.BATTERY_PLUGGED_AC || plug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            return 3
        }
        return 0
    }

    /**
     * 剩余的电量
     */
    fun getBatteryPercentPowerRemaining(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(17)) {
            return director.invocationDispatch(17, this, context) as Int
        }
        val manager =
            context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        return if (null != manager) {
            // The capacity property is passed through unchanged; 0 is returned only when no
            // BatteryManager service exists.
            manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            0
        }
    }

    /**
     * 开机到现在的时长（秒）
     */
    fun getBoot2NowTime(): Long {
        val director = m__m
        if (director != null && director.isRedirect(18)) {
            return director.invocationDispatch(18, this, *ArrayHelper.EMPTY) as Long
        }
        val totalTime = SystemClock.elapsedRealtime()
        // elapsedRealtime is milliseconds since boot, sleep included. Integer division truncates,
        // so 90,500 ms gives 90.
        return totalTime / 1000
    }

    /**
     * 获得系统屏幕亮度值
     */
    fun getBrightness(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(19)) {
            return director.invocationDispatch(19, this, context) as Int
        }
        val resolver: ContentResolver = context.contentResolver
        return try {
            // Returns the raw setting value, whose scale is not normalized here; a missing setting
            // yields 0.
            Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            0
        }
    }

    /**
     * 获得系统信息的 bootLoader版本
     */
    fun getDeviceBootLoaderVersion(): String? {
        val director = m__m
        if (director != null && director.isRedirect(20)) {
            return director.invocationDispatch(20, this, *ArrayHelper.EMPTY) as String?
        }
        return Build.BOOTLOADER
    }

    /**
     * 获取设备内部版本
     */
    fun getDeviceInternalVersion(): String? {
        val director = m__m
        if (director != null && director.isRedirect(21)) {
            return director.invocationDispatch(21, this, *ArrayHelper.EMPTY) as String?
        }
        return Build.DISPLAY
    }

    /**
     * 获取Android ID，需在 BaseInfo 初始化后才能读取系统值
     *
     * @return String Android ID，获取不到时 allowInvalid 为 true 返回空串，否则返回 Unknown
     */
    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context, allowInvalid: Boolean = false): String {
        val director = m__m
        if (director != null && director.isRedirect(22)) {
            return director.invocationDispatch(22, this, context, allowInvalid) as String
        }
        val idkey = ANDROID_ID_KEY
        // The preference cache is checked first and wins regardless of allowInvalid, so a stored
        // "Unknown" is returned even to callers that pass allowInvalid = true.
        val androidID = PreferenceTools.getString(context, idkey)
        if (!androidID.isNullOrEmpty()) {
            return androidID
        }
        try {
            // Until BaseInfo reports initialization, the system value is never read and nothing is
            // stored; control falls through to the placeholder at the end.
            if (BaseInfo.getInstance().isInit) {
                var secureID: String = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                // With allowInvalid false, an empty system value becomes "Unknown" and that
                // placeholder is saved, so later calls keep returning it from the cache. With
                // allowInvalid true, an empty value is saved, and since the cache check skips
                // empty strings, the next call reads the setting again.
                if (!allowInvalid && TextUtils.isEmpty(secureID)) {
                    secureID = "Unknown"
                }
                PreferenceTools.saveString(context, idkey, secureID)
                return secureID
            }
        } catch (ignored: Exception) {
            // Any exception is logged, and the placeholder is returned without storing anything.
            LogUtils.d("getAndroidID", ignored)
        }
        return if (allowInvalid) "" else "Unknown"
    }

    /**
     * 获取rom总容量（MB）
     */
    fun getTotalRomSpace(context: Context): Long {
        val director = m__m
        if (director != null && director.isRedirect(23)) {
            return director.invocationDispatch(23, this, context) as Long
        }
        try {
            // From API 26 the total comes from StorageStatsManager for the default storage volume.
            // A missing manager returns -99 rather than falling back to the File-based figure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageManager =
                    StorageManager.UUID_DEFAULT
                val storageStatsManager =
                    context.getSystemService(StorageStatsManager::class.java)
                val rom =
                    storageStatsManager?.getTotalBytes(storageManager)
                return if (rom != null) {
                    // Bytes become MB by dividing by 1,048,576 and truncating: 64,000,000,000
                    // bytes gives 61,035.
                    rom / (1024 * 1024)
                } else {
                    -99
                }
            }
        } catch (e: Throwable) {
            // Any failure on the StorageStatsManager path is logged, and the method falls through
            // to the data partition figure. That figure is also the only path below API 26.
            LogUtils.d("getTotalRomSpace", e)
        }
        val path = Environment.getDataDirectory()
        return path.totalSpace / (1024 * 1024)
    }

    /**
     * 获取rom剩余容量（MB）
     */
    fun getRomSpaceRemaining(context: Context): Long {
        val director = m__m
        if (director != null && director.isRedirect(24)) {
            return director.invocationDispatch(24, this, context) as Long
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Same structure as getTotalRomSpace, but it reads free bytes: -99 when the
                // manager is missing, and the File path after a failure or below API 26.
                val storageManager = StorageManager.UUID_DEFAULT
                val storageStatsManager = context.getSystemService(
                    StorageStatsManager::class.java
                )
                val rom =
                    storageStatsManager?.getFreeBytes(storageManager)
                return if (rom != null) {
                    rom / (1024 * 1024)
                } else {
                    -99
                }
            }
        } catch (e: Throwable) {
            LogUtils.d("getRomSpaceRemaining", e)
        }
        val path = Environment.getDataDirectory()
        // Unallocated bytes of the data partition, converted to MB with the same truncating
        // division.
        return path.freeSpace / (1024 * 1024)
    }

    /**
     * 获取ram剩余容量
     */
    fun getRamSpaceRemaining(context: Context): Long {
        val director = m__m
        if (director != null && director.isRedirect(25)) {
            return director.invocationDispatch(25, this, context) as Long
        }
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val info = ActivityManager.MemoryInfo()
        return if (null != manager) {
            // getMemoryInfo fills info in place. availMem is in bytes, not MB as in the ROM
            // readers, and -99 signals that no ActivityManager was returned.
            manager.getMemoryInfo(info)
            return info.availMem
        } else {
            -99L
        }
    }

    /**
     * 获取ram总容量
     */
    fun getTotalRamSpace(context: Context): Long {
        val director = m__m
        if (director != null && director.isRedirect(26)) {
            return director.invocationDispatch(26, this, context) as Long
        }
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val info = ActivityManager.MemoryInfo()
        return if (null != manager) {
            // Same as getRamSpaceRemaining but reports totalMem, also in bytes, with -99 when the
            // service is missing.
            manager.getMemoryInfo(info)
            return info.totalMem
        } else {
            -99L
        }
    }

    /**
     * 获取系统音量
     *
     * @return 系统音量，获取不到 AudioManager 时为 Unknown
     */
    fun getVolumePercent(context: Context): String {
        val director = m__m
        if (director != null && director.isRedirect(27)) {
            return director.invocationDispatch(27, this, context) as String
        }
        val service = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        return if (null != service) {
            // Returns the raw STREAM_SYSTEM volume index as text. The index is not scaled against
            // the stream's maximum, so its range depends on the device. Each successful call also
            // logs the value.
            val current: Int =
                service.getStreamVolume(AudioManager.STREAM_SYSTEM)
            LogUtils.d(" current$current")
            current.toString()
        } else {
            "Unknown"
        }
    }

    /**
     * 获取字体比例
     *
     * @return float 字体比例
     */
    fun getFontScalePercent(context: Context): Float {
        val director = m__m
        if (director != null && director.isRedirect(28)) {
            return director.invocationDispatch(28, this, context) as Float
        }
        val resources = context.resources
        val cfg = resources.configuration
        // fontScale 1.0 is the default text size; 1.15, for example, means text 15 percent larger.
        return cfg.fontScale
    }

    /**
     * 获取运营商信息
     *
     * @return 电信 移动 联通 Unknown
     */
    @SuppressLint("MissingPermission")
    fun getOperatorType(context: Context): String {
        val director = m__m
        if (director != null && director.isRedirect(29)) {
            return director.invocationDispatch(29, this, context) as String
        }
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        var operator: String? = "Unknown"
        if (telephonyManager != null) {
            // simOperator is the SIM's MCC followed by its MNC, as a string of digits; it is empty
            // when no SIM is ready.
            operator = telephonyManager.simOperator
        }
        if (TextUtils.isEmpty(operator)) {
            return "Unknown"
        }
        // Only the listed codes map to one of the three carrier labels, for example "46001" to the
        // third group. Any other non-empty code becomes "Unknown".
        operator = when (operator) {
            "46000", "46002", "46004", "46007" -> "中国移动"
            "46003", "46005", "46011" -> "中国电信"
            "46001", "46006", "46009" -> "中国联通"
            else -> "Unknown"
        }
        return operator
    }

    //--------------------------------------os相关----------------------------------------
    // <editor-fold defaultstate="collapsed" desc="os相关">
    fun getApiLevel(): Int {
        val director = m__m
        if (director != null && director.isRedirect(30)) {
            return director.invocationDispatch(30, this, *ArrayHelper.EMPTY) as Int
        }
        return Build.VERSION.SDK_INT
    }

    /**
     * Check the safety of the SU prompts
     */
    fun isRooted(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(31)) {
            return director.invocationDispatch(31, this, context) as Int
        }
        // The cached answer skips every check, so a change in root state after the first call is
        // not seen until the process restarts.
        if (-1 != cachedIsRooted) {
            return cachedIsRooted
        }
        // The emulator flag relaxes two checks: test-keys build tags and /system/xbin/su only
        // count on non-emulator devices, while /system/app/Superuser.apk counts everywhere.
        // Computing it calls getAndroidID, which may write the Android ID into preferences as a
        // side effect.
        val isEmulator = isEmulatorByGoogle(context)
        val tages: String? = Build.TAGS
        if (!isEmulator && tages != null && tages.contains("test-keys")) {
            cachedIsRooted = 1
        } else if (File("/system/app/Superuser.apk").exists()) {
            cachedIsRooted = 1
        } else {
            cachedIsRooted = if (!isEmulator && File("/system/xbin/su").exists()) 1 else 0
        }
        return cachedIsRooted
    }

    /**
     * Whether to determine the emulator in Google's way
     *
     * @return true 为模拟器
     */
    private fun isEmulatorByGoogle(context: Context): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(32)) {
            return director.invocationDispatch(32, this, context) as Boolean
        }
        // getAndroidID is called with its default allowInvalid = false and may consult and fill
        // the preference cache. Build.PRODUCT values sdk and google_sdk mark an emulator.
        val id: String? = getAndroidID(context)
        return Build.PRODUCT == "sdk" || Build.PRODUCT == "google_sdk" || id == null
    }

    fun hasOpenDebugMode(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect(33)) {
            return director.invocationDispatch(33, this, context) as Int
        }
        // The ADB setting is read with a default of 0; any positive value counts as enabled and
        // gives 1.
        return if (Settings.Secure.getInt(
                context.contentResolver, Settings.Global.ADB_ENABLED, 0
            ) > 0
        ) {
            1
        } else {
            0
        }
    }

    fun hasOpenXposed(): Int {
        val director = m__m
        if (director != null && director.isRedirect(34)) {
            return director.invocationDispatch(34, this, *ArrayHelper.EMPTY) as Int
        }
        try {
            // If the first class is missing, the answer is 0 at once. If it exists but cannot be
            // instantiated, the answer is 1. Only when instantiation succeeds does the second
            // class get the same test, where success also returns 1. Other exception types are not
            // caught here.
            ClassLoader.getSystemClassLoader()
                .loadClass("de.robv.android.xposed.XposedHelpers").newInstance()
        } catch (e: InstantiationException) {
            return 1
        } catch (e: IllegalAccessException) {
            return 1
        } catch (e: ClassNotFoundException) {
            return 0
        }
        try {
            ClassLoader.getSystemClassLoader()
                .loadClass("de.robv.android.xposed.XposedBridge").newInstance()
            return 1
        } catch (e: InstantiationException) {
            return 1
        } catch (e: IllegalAccessException) {
            return 1
        } catch (e: ClassNotFoundException) {
            return 0
        }
    }

    /**
     * 统计用户使用: 从第一次使用起，每满 24 小时算作新的一天，返回当前是第几天使用应用
     */
    fun getUsingDay(context: Context): Long {
        val director = m__m
        if (director != null && director.isRedirect(35)) {
            return director.invocationDispatch(35, this, context) as Long
        }
        // Both counters live in SPUtils storage, so they survive restarts; the two keys must stay
        // in step.
        val instance = SPUtils.getInstance(context)
        // 用户使用天数
        var usageDay = instance.getLong("use_day", 0)
        // 用户第一次使用的开始时间
        val usageDayStartTime = instance.getLong("use_day_start_time", 0)
        // 如果用户没有使用
        if (usageDayStartTime == 0L && usageDay == 0L) {
            // 没有初始的开始时间，则用户第一次启动，此时设定用户启动时间为开始时间
            instance.put("use_day_start_time", System.currentTimeMillis())
            // 此时初始化用户使用天数
            usageDay++
            // 写入使用天数
            instance.put("use_day", usageDay)
        } else {
            // 看开始使用时间距离当前的时间 是否大于 一天24小时的时间差
            if (System.currentTimeMillis() - usageDayStartTime > 24 * 60 * 60 * 1000) {
                // 此时表明 已经过了至少一天，按开始时间重新计算使用天数
                val day_diff =
                    (System.currentTimeMillis() - usageDayStartTime) / (60 * 60 * 24 * 1000)
                // Example with start time S: at S+10h the stored 1 is returned unchanged. At
                // S+50h, day_diff is 50/24 = 2, so 3 is stored and returned. Exactly 24h is not
                // greater than 24h, so the stored value is still returned.
                usageDay = day_diff + 1
                // 设定新的 使用天数
                instance.put("use_day", usageDay)
            }
        }
        return usageDay
    }
    // </editor-fold>

    /**
     * 获取或分配设备唯一标识 优先使用Android Id
     *
     * @return String 设备唯一标识
     */
    @SuppressLint("HardwareIds")
    fun getDeviceID(context: Context): String {
        val director = m__m
        if (director != null && director.isRedirect(36)) {
            return director.invocationDispatch(36, this, context) as String
        }
        var deviceId: String? = null
        // A stored ID is returned on every later call, so the ID stays the same across launches as
        // long as preferences survive.
        deviceId = PreferenceTools.getString(context, DEVICE_ID_KEY)
        // Generation only happens after BaseInfo initialization. Before that, a stored value is
        // returned as is, and a null one becomes "".
        if (BaseInfo.getInstance().isInit) {
            if (TextUtils.isEmpty(deviceId)) {
                // allowInvalid = true makes a missing Android ID come back empty, so
                // androidIdCheck rejects it instead of accepting the "Unknown" placeholder.
                deviceId = getAndroidID(context, true)
                if (!androidIdCheck(deviceId)) {
                    // The fallback concatenates model, OS release and current milliseconds with no
                    // separator: model "X1", release "14" and 1234567 ms give "X1141234567". It is
                    // saved right away, so later calls return it unchanged.
                    deviceId =
                        getDeviceModel() + getDeviceVersion() + System.currentTimeMillis()
                }
                PreferenceTools.saveString(context, DEVICE_ID_KEY, deviceId)
            }
        } else if (null == deviceId) {
            return ""
        }
        return deviceId!!
    }

    /**
     * Android Id检验
     *
     * @param androidId
     * @return Boolean
     */
    private fun androidIdCheck(androidId: String?): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(37)) {
            return director.invocationDispatch(37, this, androidId) as Boolean
        }
        // Rejects null, empty and one fixed constant value; any other string passes.
        return !TextUtils.isEmpty(androidId) && "0000000000000000" != androidId
    }

    /**
     * 获取设备型号
     *
     * @return String 设备型号
     */
    fun getDeviceModel(): String {
        val director = m__m
        if (director != null && director.isRedirect(38)) {
            return director.invocationDispatch(38, this, *ArrayHelper.EMPTY) as String
        }
        // Raw Build.MODEL, with no "Unknown" fallback.
        return Build.MODEL
    }

    /**
     * 获取当前用户名（蓝牙名称）
     *
     * @param context 上下文
     * @return 用户名
     */
    fun getUserName(context: Context): String {
        // This default applies only on the local path; a redirected call returns the dispatched
        // value instead.
        var username = "unknown"
        val director = m__m
        if (director != null && director.isRedirect(39)) {
            return director.invocationDispatch(39, this, context) as String
        }
        try {
            // The bluetooth_name key is read as a Secure setting. An empty or null value, or any
            // exception, leaves lowercase "unknown", unlike the "Unknown" used elsewhere in this
            // object.
            var name = Settings.Secure.getString(context.contentResolver, "bluetooth_name")
            if (TextUtils.isEmpty(name)) {
                name = "unknown"
            }
            username = name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return username
    }
}
