/*
 * Turns tracking calls into JSON event records, saves each one with TracePersistenceWorker and
 * then starts TraceReportWorker. init stores the context weakly and prepares the helpers, so it
 * has to run before any event is logged. log and channelLog go through reportEvent and
 * uploadContent. logWebEvent builds a similar envelope around the caller's JSON. Every record
 * combines device fields read again on each call with a device map that is built lazily once and
 * then reused for the rest of the process.
 */
package com.landaren.combo.tracer

import android.content.Context
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.tracer.db.TraceEventDao
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONObject

/**
 * @Description 数据统计相关，对接combosdk风格
 */
internal object ComboTracker {

    const val KEY_DEVICE_NAME = "deviceName"
    const val KEY_DEVICE_ID = "deviceId"

    const val KEY_ISP = "isp"
    const val KEY_IP = "ip"
    const val KEY_WMAC = "wmac"

    const val KEY_PLATFORM = "platform"
    const val KEY_REGISTER_CPS = "registerCPS"
    const val KEY_CPS = "cps"

    const val KEY_DEVICE_MODEL = "deviceModel"
    const val KEY_RESOLUTION_X = "deviceSciX"
    const val KEY_RESOLUTION_Y = "deviceSciY"
    const val KEY_RAM_REMAIN = "ramRemain"
    const val KEY_RAM_CAPACITY = "ramCapacity"
    const val KEY_NETWORK_TYPE = "networkType"
    const val KEY_CPU_CORE = "processorCount"
    const val KEY_CPU_NAME = "processorType"

    const val KEY_APPLICATION_ID = "bundleId"
    const val KEY_SYSTEM = "systemInfo"
    const val KEY_DEVICE_FP = "deviceFp"

    /**
     * Both device-map builders read this context and fall back to zero or default values when it
     * is null or has been collected.
     */
    private var contextRef: WeakReference<Context>? = null

    // 不变的数据存到静态，只变化一次，但是有效率上优化的好处 (联网信息会变换)
    private val unchangedDeviceParams: HashMap<String, Any> by lazy {
        // With channelId 1 and subChannelId 3 this yields "1-3". Channel 7 yields just "7". The
        // same string fills registerCPS, cps and each record's userInfo channelId.
        val cps = if (SDKInfo.channelId == 1) "${SDKInfo.channelId}-${SDKInfo.subChannelId()}" else SDKInfo.channelId.toString()
        var totalRamCapacity = 0L
        val cpuCoreSize: Int
        val cpuProcessorType: String?
        val context = contextRef?.get()
        if (context != null) {
            // Integer division by 1,048,576, so 3,221,225,472 becomes 3072 and any remainder is
            // dropped.
            totalRamCapacity = DeviceUtils.getTotalRamSpace(context) / (1024 * 1024)
            cpuCoreSize = DeviceUtils.getCpuCores()
            cpuProcessorType = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME)
        } else {
            cpuCoreSize = 0
            cpuProcessorType = ""
        }

        hashMapOf<String, Any>(
            KEY_RESOLUTION_X to DeviceParams.resolutionX,
            KEY_RESOLUTION_Y to DeviceParams.resolutionY,
            KEY_PLATFORM to SDKInfo.clientType,
            KEY_SYSTEM to DeviceParams.apiLevel,
            KEY_DEVICE_MODEL to DeviceParams.deviceProduct,
            KEY_REGISTER_CPS to cps,
            KEY_CPS to cps,
            KEY_APPLICATION_ID to DeviceParams.appName,
            KEY_DEVICE_FP to (DeviceFPProxy.getInstance()?.obtain() ?: ""),
            KEY_RAM_CAPACITY to totalRamCapacity,
            KEY_CPU_CORE to cpuCoreSize,
            KEY_CPU_NAME to (cpuProcessorType ?: ""),
        )
    }

    /**
     * Call this before any logging method, because the lazy device map captures whatever
     * contextRef holds on first access.
     */
    fun init(context: Context) {
        DeviceParams.init(context)
        TraceEventDao.init(context)
        TracePersistenceWorker.init()
        contextRef = WeakReference(context)
    }

    fun channelLog(
        actionId: Int,
        userId: String,
        accountType: String,
        openId: String,
        bodyParams: HashMap<String, Any>
    ) {
        reportEvent(
            actionId = actionId,
            userId = userId,
            accountId = openId,
            accountType = accountType,
            cBodyMap = bodyParams
        )
    }

    /**
     * The caller's object becomes logInfo as it is. This path has no actionId, cBody or userInfo,
     * but it adds a fixed eventId and eventName that reportEvent leaves out.
     */
    fun logWebEvent(bodyParams: JSONObject) {
        // 特殊处理web打点上报
        val logInfoMap = bodyParams
        val bodyMap = JSONObject()

        bodyMap.put("logInfo", logInfoMap)
        // 变化的信息
        val changeableDeviceMap = changeableDeviceParams()
        // The cached entries are merged into this fresh per-call map, which leaves the shared lazy
        // map unmodified. The key sets are currently disjoint.
        changeableDeviceMap.putAll(getUnchangedDeviceParams())
        bodyMap.put("deviceInfo", JSONObject(changeableDeviceMap))
        bodyMap.put("versionInfo", JSONObject(versionInfo()))


        val jsonBody = JSONObject()
        jsonBody.put("uploadContent", bodyMap)
        val time = (System.currentTimeMillis() / 1000).toString()
        jsonBody.put("applicationId", 900001)
        jsonBody.put("applicationName", "mihoyosdk")
        // Appending a random UUID to the device id keeps msgId distinct even for events that share
        // the same second.
        jsonBody.put("msgId", SDKInfo.deviceId() + "_" + UUID.randomUUID().toString())
        jsonBody.put("eventTime", time)
        jsonBody.put("eventId", 100014)
        jsonBody.put("eventName", "PerformanceReport")

        val logContent = jsonBody.toString()
        // The event is saved before the report worker starts.
        TracePersistenceWorker.recordEvent(logContent)
        TraceReportWorker.start()
    }

    private fun reportEvent(
        actionId: Int,
        userId: String,
        accountType: String,
        accountId: String,
        cBodyMap: HashMap<String, Any>
    ) {
        val mihoyoInfo = JSONObject()
        mihoyoInfo.put("userId", userId)
        mihoyoInfo.put("accountType", accountType)
        mihoyoInfo.put("accountId", accountId)
        // Reading this key forces the lazy device map to be built if it is not built yet.
        mihoyoInfo.put("channelId", unchangedDeviceParams[KEY_CPS])

        val jsonBody = JSONObject()
        // eventTime and logTime come from separate clock reads, so they can differ by one second
        // at a boundary.
        val time = System.currentTimeMillis() / 1000

        val timeString = time.toString()
        jsonBody.put("eventTime", timeString)
        jsonBody.put("applicationId", 900001)
        jsonBody.put("applicationName", "mihoyosdk")
        jsonBody.put("msgId", SDKInfo.deviceId() + "_" + UUID.randomUUID().toString())

        val uploadMap = uploadContent(actionId, cBodyMap)
        uploadMap.put("userInfo", mihoyoInfo)

        jsonBody.put("uploadContent", uploadMap)

        val logContent = jsonBody.toString()
        TracePersistenceWorker.recordEvent(logContent)
        TraceReportWorker.start()
    }

    private fun uploadContent(actionId: Int, cBodyMap: HashMap<String, Any>): JSONObject {
        val uploadMap = JSONObject()

        val logInfo = JSONObject()
        logInfo.put("actionId", actionId)
        logInfo.put("logTime", (System.currentTimeMillis() / 1000).toString())

        val cBodyJson = cBodyContent()
        // Caller entries are written after the defaults. A caller key such as "env" replaces the
        // default value.
        putAllMap(cBodyJson, cBodyMap)

        // cBody is stored as JSON text, not as a nested object, so consumers must parse it a
        // second time.
        logInfo.put("cBody", cBodyJson.toString())

        // 上传设备信息
        val deviceInfoMap = changeableDeviceParams()
        deviceInfoMap.putAll(getUnchangedDeviceParams())

        uploadMap.put("logInfo", logInfo)
        uploadMap.put("deviceInfo", JSONObject(deviceInfoMap))
        uploadMap.put("versionInfo", JSONObject(versionInfo()))
        return uploadMap
    }

    private fun cBodyContent(): JSONObject {
        val content = JSONObject()
        content.put("gamebiz", SDKInfo.gameBiz())
        content.put("env", SDKInfo.envInfo.env.toString())
        content.put("channel", SDKInfo.channelId.toString())
        content.put("subchannel", SDKInfo.subChannelId().toString())
        return content
    }

    /**
     * JSONObject.put replaces an existing key, so the last write wins.
     */
    private fun putAllMap(jsonObject: JSONObject, content: HashMap<String, Any>) {
        for ((k, v) in content) {
            jsonObject.put(k, v)
        }
    }

    private fun versionInfo(): HashMap<String, Any> {
        val versionMap = hashMapOf<String, Any>()
        versionMap["clientVersion"] = "2.7.0"
        versionMap["logVersion"] = "1.0.0" // 这里固定值
        return versionMap
    }

    /**
     * These fields are rebuilt on every call because network and free RAM change during the run.
     */
    private fun changeableDeviceParams(): HashMap<String, Any> {
        val deviceMap = hashMapOf<String, Any>()
        deviceMap[KEY_DEVICE_NAME] = DeviceParams.deviceName
        deviceMap[KEY_DEVICE_ID] = SDKInfo.deviceId()
        deviceMap[KEY_ISP] = DeviceParams.operatorType

        var ramSpaceRemaining = 0L
        var networkType = "unkown"
        contextRef?.get()?.let {
            ramSpaceRemaining = DeviceUtils.getRamSpaceRemaining(it) / (1024 * 1024)
            networkType = DeviceUtils.getNetworkType(it)
        }
        deviceMap[KEY_RAM_REMAIN] = ramSpaceRemaining
        deviceMap[KEY_NETWORK_TYPE] = networkType
        return deviceMap
    }

    // Renamed on the JVM: the lazy property above already has this getter name.
    @JvmName("unchangedDeviceParamsMap")
    private fun getUnchangedDeviceParams(): HashMap<String, Any> {
        // Returns the cached instance itself, so callers copy it into their own map and leave it
        // unmodified.
        return unchangedDeviceParams
    }

    fun logPayPlatform(bodyParams: JSONObject) {
        // 不做任何上报
    }

    /**
     * Builds the cBody map from the event and passes it to reportEvent. A type of -1 leaves out
     * the "type" key.
     */
    fun log(
        event: ComboTraceEvent,
        userId: String,
        accountType: String,
        openId: String,
        ext: HashMap<String, Any>? = hashMapOf()
    ) {
        val body = hashMapOf<String, Any>()
        if (event.type != -1) {
            body["type"] = event.type
        }
        body["stage"] = event.stage
        // "1003" becomes the integer 1003. An empty or non-numeric failCode leaves out fail_code
        // entirely.
        val failCode =event.failCode.toIntOrNull()
        if (failCode !=null ){
            body["fail_code"] = failCode
        }

        // ext is merged last, so it can overwrite type, stage or fail_code. A null or empty ext
        // adds nothing.
        if (!ext.isNullOrEmpty()) {
            body.putAll(ext)
        }

        reportEvent(
            actionId = event.actionId,
            userId = userId,
            accountType = accountType,
            accountId = openId,
            cBodyMap = body
        )
    }
}
