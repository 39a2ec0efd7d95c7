/*
 * Uploads stored report events in batches on a dedicated background thread. Each REPORT message
 * reads up to 100 events from ReportEventDao, decrypts and parses each into a ReportEntity, fills
 * its device info from the current device, and posts the list as JSON with HMAC-SHA1 signed
 * headers. A server reply with code 0 deletes as many oldest events as were sent. The next run is
 * queued 10 seconds later only when an upload attempt finishes without throwing, so an empty store
 * or an exception ends the cycle until start() is called again.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.NetClient
import com.landaren.combo.utils.JSONHelper
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

object ReportWorker {


    @JvmField
    val sHandler: Handler
    const val REPORT = 1
    /**
     * Key for the HMAC-SHA1 signature in the Authorization header.
     */
    const val SECRET_KEY = "<SECRET_KEY>"


    /**
     * Empty on purpose: calling it forces the object's initializer to run, which starts the report
     * thread.
     */
    fun init() {}


    init {
        val handlerThread = HandlerThread("report-thread")
        handlerThread.start()
        sHandler = ReportHandler(handlerThread, handlerThread.looper)
    }

    /**
     * Bound to the report thread's looper, so report() and its database and network work run off
     * the main thread.
     */
    private class ReportHandler(thr: HandlerThread, looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REPORT -> report()
                else -> {}
            }
        }
    }

    private fun report() {
        // Returning here skips scheduleNext, so the periodic cycle stops once no events remain.
        val events = ReportEventDao.queryCountEvents(100)
        if (events.isEmpty()) {
            return
        }
        val activity = SDKConfig.instance.activity
        val deviceId = SDKInfo.deviceId()
        val plat = SDKInfo.clientType
        val deviceName: String = DeviceUtils.getUserName(activity)
        val disPlayName: String = DeviceUtils.getDeviceModel()
        val pkgName = activity.applicationInfo.packageName
        val deviceVersion: String = DeviceUtils.getDeviceVersion()
        // Divides by 1024 * 1024, so a returned value of 4294967296 becomes 4096.
        val ram: Long = DeviceUtils.getTotalRamSpace(activity) / (1024 * 1024)
        // Falls back to an empty string when no fingerprint proxy instance exists.
        val deviceFP = DeviceFPProxy.getInstance()?.obtain() ?: ""
        val screenX: Int = DeviceUtils.getScreenResolutionX(activity)
        val screenY: Int = DeviceUtils.getScreenResolutionY(activity)
        val cpuCoreCount: Int = DeviceUtils.getCpuCores()
        val cpuModel = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME)
        try {
            // An event that fails to parse stays as a null element, so it still counts toward the
            // batch size used for deletion.
            val reportEntities =
                events.map { reportEvent ->
                    val decryptData = AESUtils.decrypt(reportEvent)
                    val entity: ReportEntity? = GsonUtils.toBean<ReportEntity>(
                        decryptData,
                        ReportEntity::class.java
                    )
                    entity?.uploadContent
                    entity?.uploadContent?.let {
                        it.deviceInfo?.apply {
                            this.deviceId = deviceId
                            this.plat = plat.toString()
                            this.deviceName = deviceName
                            this.deviceModel = disPlayName
                            this.bundleId = pkgName
                            this.os = deviceVersion
                            this.ramCapacity = ram
                            this.deviceFp = deviceFP
                            this.deviceSciX = screenX
                            this.deviceSciY = screenY
                            this.processorCount = cpuCoreCount
                            this.processorType = cpuModel ?: ""
                        }
                        it.deviceInfo?.apply {
                            this.channelSubid = SDKInfo.subChannelId()
                        }
                        it.logInfo?.apply {
                            this.actionId = it.logInfo!!.actionId
                        }
                    }
                    entity
                }

            // Any exception thrown while decrypting, parsing or sending skips scheduleNext.
            reportInternal(reportEntities)

            scheduleNext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scheduleNext() {
        val message = Message.obtain()
        message.what = REPORT
        sHandler.sendMessageDelayed(message, 10 * 1000L)
    }

    fun start() {
        // Prevents a second delayed chain when start() is called while one is already queued.
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    /**
     * 上报
     */
    private fun reportInternal(reportEntities: List<ReportEntity?>) {
        // Captured before sending so the same count of events is deleted after a successful reply.
        val reportEntitiesSize = reportEntities.size
        val body = JSONHelper.toJSONString(reportEntities)

        val headerMap = mutableMapOf<String?, String?>().apply {
            put("cms-signature", "hmac-sha1")
            put("CONTENT-TYPE", "application/json; charset=utf-8")
            put("CONTENT-MD5", MD5Utils.toMD5(body))
            // Unix time in seconds, also part of the signed string.
            put("DATE", (System.currentTimeMillis() / 1000).toString())
            // Signs the string "POST\n" + MD5 + "\n" + content type + "\n" + date + "\n" +
            // "hmac-sha1". The receiver needs the same field order to verify it.
            put("Authorization", sha1(StringBuilder().run {
                append("POST\n")
                append(get("CONTENT-MD5")).append("\n")
                append(get("CONTENT-TYPE")).append("\n")
                append(get("DATE")).append("\n")
                append(get("cms-signature"))
                toString()
            }, SECRET_KEY))
        }

        val result = NetClient.Builder()
            .build()
            .url(ConfigCenter.currentConfig().url("trackingUrl"))
            .withRequestConfig {
                it.headers(headerMap)
                it.body(body)
            }
            .execute(String::class.java)
        ComboLog.d("reporter worker http result:${result.body}")
        try {
            val json = JSONObject(result.body ?: "")
            // Only code 0 deletes events. A non-zero code or an unparsable body leaves them stored
            // for the next run.
            if (json.getInt("code") == 0) {
                reportSucceed(reportEntitiesSize)
            }
        } catch (e: JSONException) {
        }
    }

    private fun reportSucceed(recCounts: Int) {
        ReportEventDao.deleteOldestEvents(recCounts)
    }

    /**
     * Returns an empty string if HmacSHA1 is unavailable or the key is rejected, so the header is
     * still sent, but empty.
     */
    private fun sha1(data: String, key: String): String {
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(data.toByteArray())
            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var stmp: String?
        for (n in b?.indices ?: IntRange.EMPTY) {
            // Masking with 0xFF maps negative bytes to 0..255 and single digits get a leading
            // zero, e.g. 0x0A becomes "0a", so a 20-byte HMAC yields 40 hex characters.
            stmp = Integer.toHexString(b!![n].toInt() and 0xFF)
            sb.append(if (stmp.length == 1) "0$stmp" else stmp)
        }
        return sb.toString().lowercase()
    }


}
