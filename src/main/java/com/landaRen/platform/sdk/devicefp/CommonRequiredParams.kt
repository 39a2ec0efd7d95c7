/*
 * Builds a registry that maps property keys to lambdas, each of which reads one device attribute
 * from a Context, and evaluates only the keys a caller asks for. processExtensionParams calls
 * initParams to fill the params map, then looks up each requested key and invokes its lambda.
 * Values come from Build fields, system services (window, connectivity, sensors), storage and heap
 * figures converted to megabytes, and a random UUID kept for the life of the instance. A sensor
 * key blocks the calling thread for up to five seconds while it waits for a reading.
 */
package com.landaren.platform.sdk.devicefp

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * 设备指纹采集
 */
abstract class CommonRequiredParams {

    /**
     * initParams fills this map. Because initParams is open, a subclass can add entries or replace
     * them, since a later put with the same key overwrites the earlier one.
     */
    val params = HashMap<String, (Context) -> String>()

    /**
     * 处理配置文件自定义属性
     */
    fun processExtensionParams(context: Context, propertiesList: ArrayList<String>): HashMap<String, String> {
        // initParams runs on every call, so the map is refilled each time. Existing keys are
        // overwritten, not duplicated.
        initParams()
        val result = HashMap<String, String>()
        for (key in propertiesList) {
            // A key with no registered lambda is left out of the result rather than given a
            // placeholder. A key repeated in propertiesList is evaluated again and overwrites its
            // earlier value.
            val getValue = params[key] ?: continue
            result[key] = getValue(context)
        }
        return result
    }

    /**
     * Only lambdas are stored here, so nothing is read from the device until
     * processExtensionParams asks for that key.
     */
    open fun initParams() {

        params["androidId"] = androidId
        params["serialNumber"] = serialNumber
        params["board"] = board
        // The lazy strings are wrapped in lambdas that ignore the Context. Their first evaluation
        // fixes the value for this instance.
        params["brand"] = { deviceBrand }
        params["hardware"] = hardware
        params["cpuType"] = cpuType
        params["deviceType"] = deviceType
        params["display"] = display

        params["hostname"] = hostname
        params["manufacturer"] = { deviceManufacturer }
        params["productName"] = productName
        params["model"] = { deviceProduct }
        params["deviceInfo"] = deviceInfo
        params["sdkVersion"] = { apiLevel }
        params["osVersion"] = { osVersion }
        // devId returns the same UUID on every call for this instance. A new instance yields a new
        // id.
        params["devId"] = devId
        params["buildTags"] = buildTags
        params["buildType"] = buildType
        params["buildUser"] = buildUser
        params["buildTime"] = buildTime
        // Width and height in pixels come from the default display's metrics, for example
        // 1080x2340.
        params["screenSize"] = {
            val windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            "${metrics.widthPixels}x${metrics.heightPixels}"
        }
        // The vendor key holds the connection type from getNetworkType: other, WiFi, 2G, 3G, 4G or
        // 5G.
        params["vendor"] = { getNetworkType(it) }
        params["romCapacity"] = { bytesToMegabytes(Environment.getDataDirectory().totalSpace) }
        // getFreeDiskSize returns -1 on SecurityException, and bytesToMegabytes turns that into
        // unknown.
        params["romRemain"] = { bytesToMegabytes(getFreeDiskSize()) }
        params["ramCapacity"] = { bytesToMegabytes(Runtime.getRuntime().maxMemory()) }
        // This value is heap headroom (maximum heap minus heap in use), as computed by
        // getFreeMemorySize.
        params["ramRemain"] = { bytesToMegabytes(getFreeMemorySize()) }
        params["appMemory"] = { bytesToMegabytes(Runtime.getRuntime().maxMemory()) }
        // Each sensor entry registers a listener and may wait up to five seconds, so requesting
        // all three can block for about fifteen seconds.
        params["accelerometer"] = { syncGetSensorValues(it, Sensor.TYPE_ACCELEROMETER) }
        params["magnetometer"] = { syncGetSensorValues(it, Sensor.TYPE_MAGNETIC_FIELD) }
        params["gyroscope"] =  { syncGetSensorValues(it, Sensor.TYPE_GYROSCOPE) }
    }

    /**
     * 同步获取传感器的values信息
     */
    @SuppressLint("MissingPermission")
    private fun syncGetSensorValues(context: Context, sensorType: Int): String {
        var result: String = ""
        try {
            val mSensorManager =
                context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // If there is no default sensor of this type, an empty string is returned without
            // waiting.
            val sensor = mSensorManager.getDefaultSensor(sensorType) ?: return ""
            // The lock and condition let the sensor callback thread hand its reading over to the
            // thread waiting below.
            val lock = ReentrantLock()
            val condition = lock.newCondition()
            // 建立一个sensorListener
            val sensorListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // 收到数值后唤醒等待线程
                    lock.lock()
                    try {
                        // The values are joined with commas, so an event with 0.1, 9.8 and 0.2
                        // gives 0.1,9.8,0.2. Later events overwrite result until the listener is
                        // removed.
                        result = event.values.joinToString(",")
                        condition.signal()
                    } finally {
                        lock.unlock()
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                }
            }
            // When registration returns false, no wait happens and result stays empty.
            val isSupportSensor = mSensorManager.registerListener(
                sensorListener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
            if (isSupportSensor) {
                // await releases the lock while waiting and returns after a signal or after five
                // seconds. If no reading arrived by then, result is still empty.
                lock.lock()
                try {
                    // 阻塞等待获取到数值
                    condition.await(5, TimeUnit.SECONDS)
                } finally {
                    lock.unlock()
                }
            }
            // 解除监听
            mSensorManager.unregisterListener(sensorListener, sensor)
        } catch (e: Exception) {
            // Any exception is printed, and the method returns whatever result holds at that
            // point, which is empty if no reading arrived.
            e.printStackTrace()
        }
        return result;
    }

    private fun getNetworkType(context: Context): String {
        // This default is returned when there is no manager, no connected active network, or no
        // network with Wi-Fi or with cellular and a listed subtype.
        val networkType = "other"
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            val activeNetworkInfo = cm.activeNetworkInfo
            val networks = cm.allNetworks
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                return networkType
            }
            // The loop scans every network, not just the active one, and returns at the first
            // Wi-Fi transport it meets. The cellular generation, however, comes from the active
            // network's subtype.
            for (network in networks) {
                val capabilities = cm.getNetworkCapabilities(network) ?: continue
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WiFi"
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    val subtype = activeNetworkInfo.subtype
                    // Unlisted subtypes match no branch, so the loop moves on to the next network.
                    when (subtype) {
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GSM,
                        TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> return "2G"
                        TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA, TelephonyManager.NETWORK_TYPE_UMTS -> return "3G"
                        // 19 为隐藏的 NETWORK_TYPE_LTE_CA
                        TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE, 19 -> return "4G"
                        TelephonyManager.NETWORK_TYPE_NR -> return "5G"
                    }
                }
            }
        }
        return networkType
    }

    // 设备基础属性
    private val deviceBrand by lazy {
        // Evaluated once on first access and reused for the life of the instance.
        strOrUnknown(Build.BRAND)
    }

    // 设备制造商
    private val deviceManufacturer by lazy {
        strOrUnknown(Build.MANUFACTURER)
    }

    // 设备型号
    private val deviceProduct by lazy {
        strOrUnknown(Build.MODEL)
    }

    // 操作系统版本
    private val osVersion by lazy {
        strOrUnknown(Build.VERSION.RELEASE)
    }

    // 系统Api版本
    private val apiLevel by lazy {
        strOrUnknown(Build.VERSION.SDK_INT.toString())
    }

    // Build and system properties, each read when a request asks for it
    @SuppressLint("HardwareIds")
    private val androidId: (Context) -> String = {
        strOrUnknown(android.provider.Settings.Secure.getString(it.contentResolver, android.provider.Settings.Secure.ANDROID_ID))
    }
    @Suppress("DEPRECATION")
    private val serialNumber: (Context) -> String = { strOrUnknown(Build.SERIAL) }
    private val board: (Context) -> String = { strOrUnknown(Build.BOARD) }
    private val hardware: (Context) -> String = { strOrUnknown(Build.HARDWARE) }
    /**
     * The first entry of SUPPORTED_ABIS is the preferred ABI. An empty array gives null, which
     * becomes Unknown.
     */
    private val cpuType: (Context) -> String = { strOrUnknown(Build.SUPPORTED_ABIS.firstOrNull()) }
    private val deviceType: (Context) -> String = { strOrUnknown(Build.DEVICE) }
    private val display: (Context) -> String = { strOrUnknown(Build.DISPLAY) }
    private val hostname: (Context) -> String = { strOrUnknown(Build.HOST) }
    private val productName: (Context) -> String = { strOrUnknown(Build.PRODUCT) }
    private val deviceInfo: (Context) -> String = { strOrUnknown(Build.FINGERPRINT) }
    /**
     * The UUID is generated once, on the first access of devId. The returned lambda ignores its
     * Context and always yields that id.
     */
    private val devId: (Context) -> String by lazy { val id = genDeviceId(); { _: Context -> id } }
    private val buildTags: (Context) -> String = { strOrUnknown(Build.TAGS) }
    private val buildType: (Context) -> String = { strOrUnknown(Build.TYPE) }
    private val buildUser: (Context) -> String = { strOrUnknown(Build.USER) }
    /**
     * Build.TIME is milliseconds since the epoch, written as a plain number without the Unknown
     * fallback.
     */
    private val buildTime: (Context) -> String = { Build.TIME.toString() }

    private fun strOrUnknown(str: String?): String {
        // Both null and empty strings map to Unknown. The cast is reached only for non-empty
        // input.
        return if (TextUtils.isEmpty(str)) {
            "Unknown"
        } else str as String
    }

    /**
     * 生成随机ID
     */
    private fun genDeviceId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * 获得应用剩余可用堆内存
     */
    private fun getFreeMemorySize(): Long {
        val runtime = Runtime.getRuntime()
        val maxMemory = runtime.maxMemory()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        // Heap in use is totalMemory minus freeMemory, and subtracting it from maxMemory gives the
        // room left to grow. For example, max 256 MB, total 64 MB and free 16 MB gives 208 MB.
        return maxMemory - (totalMemory - freeMemory)
    }

    /**
     * 获得数据分区可用空间，无权限时返回 -1
     */
    private fun getFreeDiskSize(): Long {
        var size = -1L
        try {
            size = Environment.getDataDirectory().freeSpace
        } catch (e: SecurityException) {
        }
        return size
    }

    /**
     * Byte转换为Megabyte
     */
    private fun bytesToMegabytes(bytes: Long): String {
        // Only the -1 from getFreeDiskSize maps to unknown, which is lowercase, unlike the Unknown
        // from strOrUnknown.
        if (bytes == -1L) {
            return "unknown"
        }
        val megabyte: Long = 1024L
        // Integer division truncates, so 3221225471 bytes gives 3071.
        return (bytes / megabyte / megabyte).toString()
    }
}
