/*
 * Keeps a device fingerprint in memory and in shared preferences, and refreshes it from a server.
 * init stores the context. generateWithConfig sets the environment, loads a remote properties
 * list, reuses or creates a seed, and then requests a fingerprint. A non-empty reply is cached,
 * saved and passed to every registered listener. If either request fails and the stored
 * fingerprint is shorter than 11 characters, an error id is stored instead. init must run before
 * the callbacks fire, or they throw.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONObject

abstract class AbstractDeviceUniqueIdentifier : IDeviceUniqueIdentifier {

    private var context: Context? = null
    private val fingerprintChangedListeners = ArrayList<IFingerprintChangedListener>()
    /**
     * An empty string means nothing is cached yet. obtain fills it on its first call after init.
     */
    private var deviceFingerprint: String = ""

    var config: Config? = null

    abstract val hostProvider: IHostProvider
    abstract val requiredParams: CommonRequiredParams

    override fun init(context: Context) {
        this.context = context
    }

    override fun setLogger(logger: IDeviceFingerLogger) {}

    override fun generateWithConfig(config: Config) {
        this.config = config

        hostProvider.setEnv(config.env)
        // The host provider and the network engine get the same env before the request, so the
        // host they use matches that environment.
        NetEngine.setEnv(config.env)

        generateFingerprint(config)
    }

    override fun obtain(): String {
        // Before init there is no context, so an empty string is returned and nothing is stored.
        val context = context ?: return ""

        if (deviceFingerprint != "") {
            return deviceFingerprint
        }

        val deviceFingerprint =
            DeviceFingerprintSharedPreferences.getDeviceFingerprint(context)
        // A null or empty stored value leads to a new default id. updateDeviceId also sets the
        // cached field and notifies listeners, so the return below sees the new id.
        if (deviceFingerprint == null || deviceFingerprint == "") {
            updateDeviceId(
                context,
                DeviceFingerprintSharedPreferences.newDefaultDeviceId()
            )
        } else {
            this.deviceFingerprint = deviceFingerprint
        }

        return this.deviceFingerprint
    }

    override fun registerFingerprintChangeListener(listener: IFingerprintChangedListener) {
        fingerprintChangedListeners.add(listener)
    }

    override fun unregisterFingerprintChangeListener(listener: IFingerprintChangedListener) {
        fingerprintChangedListeners.remove(listener)
    }

    /**
     * 1、加载远程的配置信息
     * 2、获取或生成 seedId 和 seedTime
     * 3、请求服务端获取 fp
     */
    fun generateFingerprint(config: Config) {
        FingerprintService.loadPropertiesList(hostProvider.host,
            config.platform,
            object : NetEngine.DefaultCommonCallback<ConfigInfo>() {
                override fun onSuccess(response: ConfigInfo) {
                    val context = this@AbstractDeviceUniqueIdentifier.context
                        ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
                    val result =
                        requireSeedId(
                            context, response
                        )
                    // The seed string is read as a JSON object. optString gives an empty string
                    // for a missing seedId or seedTime key.
                    val jsonObject = JSONObject(result)
                    val seedId = jsonObject.optString("seedId")
                    val seedTime = jsonObject.optString("seedTime")
                    fetchFingerprint(context,
                        config.deviceId,
                        seedId,
                        seedTime,
                        config.platform,
                        config.appName,
                        response.propertiesList)
                }

                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    requestError()
                }
            })
    }

    /**
     * 请求服务端获取设备指纹
     */
    private fun fetchFingerprint(
        context: Context,
        deviceId: String,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        propertiesList: ArrayList<String>
    ) {
        // obtain() supplies the current fingerprint. On a first run it creates and saves a default
        // id before the request is sent.
        FingerprintService.fetchFingerprint(
            context,
            hostProvider.host,
            deviceId,
            obtain(),
            seedId,
            seedTime,
            platform,
            appName,
            propertiesList,
            requiredParams,
            object : NetEngine.DefaultCommonCallback<String>() {
                override fun onSuccess(response: String) {
                    // An empty reply leaves the cached value, the stored value and the listeners
                    // untouched.
                    if (response != "") {
                        updateDeviceId(context, response)
                    }
                }

                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    requestError()
                }
            })
    }

    /**
     * 错误时的处理：本地指纹长度不足 11 时使用错误设备 ID
     */
    private fun requestError() {
        val context = context
            ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")

        val fd = (DeviceFingerprintSharedPreferences
            .getDeviceFingerprint(context) ?: "")
            .length
        // A stored value of "abc" (length 3) is replaced by an error id, and a missing value
        // counts as length 0. A 20-character fingerprint is kept.
        if (fd < 11) {
            updateDeviceId(context,
                DeviceFingerprintSharedPreferences.newErrorDeviceId())
        }
    }

    /**
     * seed 分为 seedId 和 seedTime
     *
     * 先获取本地是否有存储 SharedPreferences，有则直接使用
     * 没有就生成一个新的 seedId 和当前的时间戳
     */
    private fun requireSeedId(context: Context, response: ConfigInfo): String {
        val localSeedId = DeviceFingerprintSharedPreferences.getSeedId(context)
        // A stored seed is reused, so the same seed goes to the server on every run. Only the
        // first run creates and saves one.
        if (localSeedId != null && localSeedId != "") return localSeedId

        // 否则直接生成一个新的 seedId
        val seedId = DeviceFingerprintSharedPreferences.newSeedId()
        DeviceFingerprintSharedPreferences.saveSeedId(
            context,
            seedId
        )
        return seedId
    }

    private fun updateDeviceId(context: Context, ext_fields: String) {
        // The value is cached, persisted and then sent to listeners, so a listener that calls
        // obtain sees the new value.
        deviceFingerprint = ext_fields
        DeviceFingerprintSharedPreferences.saveDeviceFingerprint(
            context,
            deviceFingerprint
        )
        fingerprintChangedListeners.forEach { listener ->
            listener.onDeviceFingerprintChange(deviceFingerprint)
        }
    }

}
