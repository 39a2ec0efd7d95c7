/*
 * Gives push modules a common base that forwards activity lifecycle events to overridable hooks
 * and talks to the alias endpoints. Each instance registers its own observer when it is built.
 * ON_NEW_INTENT is passed to onNewIntent and ON_CREATE to onActivityInit, while other statuses are
 * ignored. reportAlias and serverDelAlias check the token, uid and region, build a signed body and
 * enqueue a request, reporting the outcome through a Boolean callback. The two helpers at the end
 * turn strings into a map and into a Long.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IPushModuleInternal
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

abstract class BasePushModuleImpl : IPushModuleInternal {

    /**
     * Holds one of the companion constants and starts at NOT_AUTO_SEND_ALIAS.
     */
    var aliasType: Int = NOT_AUTO_SEND_ALIAS

    init {
        LifecycleManager.registerActivityObserver(Observer { _, arg ->
            if (arg == ActivityStatus.ON_NEW_INTENT) {
                // The intent may be null, and it is passed on as-is.
                val intent = (arg as ActivityStatus).getIntentData()?.getIntent()
                this@BasePushModuleImpl.onNewIntent(intent)
            } else if (arg == ActivityStatus.ON_CREATE) {
                this@BasePushModuleImpl.onActivityInit()
            }
        })
    }

    open fun onNewIntent(intent: Intent?) {}

    open fun onActivityInit() {}

    override fun init(context: Application) {

    }

    override fun setAliasType(value: String) {
        ComboLog.i("push module call :setAliasType")
        // NOT_AUTO_SEND_ALIAS is passed as the fallback value when the string is converted.
        aliasType = FrameworkTools.stringToIntSafely(value, NOT_AUTO_SEND_ALIAS)
    }

    /**
     * The default uid is evaluated on each call. Each failed check calls callback(false)
     * synchronously and returns before any network work.
     */
    fun reportAlias(deviceToken: String?, uid: String? = PushUtils.getRoleId(), callback: (Boolean) -> Unit) {
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("report alias failed ,the device token is empty")
            callback(false)
            return
        }

        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("report alias ,because the uid is null")
            callback(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("report alias failed,because the region is null")
            callback(false)
            return
        }
        val bodyMap = HashMap<String, Any>()
        bodyMap["app_id"] = SDKInfo.getEnvInfo().appId
        bodyMap["channel_id"] = SDKInfo.getChannelId()
        bodyMap["device_token"] = deviceToken ?: ""
        // The timestamp is in seconds. For example, 1234567 ms becomes 1234.
        bodyMap["ts"] = System.currentTimeMillis() / 1000
        bodyMap["alias"] = uid ?: ""
        bodyMap["region"] = region ?: ""
        bodyMap["device_id"] = SDKInfo.deviceId()
        // The signature is computed before "sign" is put into the map, so it covers only the
        // fields above. Adding a field after this line would leave that field unsigned.
        val bodyStr = Tools.signNew(bodyMap, SDKInfo.getEnvInfo().appKey)
        bodyMap["sign"] = bodyStr
        // The result comes back later through ReportAliasCallback, not from this method.
        ComboNetClient.default().requestWithUrlId("pushSetAlias").
        withRequestConfig(ReportAliasRequestConfig(bodyMap)).
        enqueue(ReportAliasCallback(callback))
    }

    /**
     * Follows the same checks and body as reportAlias but targets the pushDelAlias URL id with its
     * own config and callback.
     */
    fun serverDelAlias(deviceToken: String?, uid: String? = PushUtils.getRoleId(), callback: (Boolean) -> Unit) {
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("del alias failed ,the device token is empty")
            callback(false)
            return
        }

        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("del alias ,because the uid is null")
            callback(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("del alias failed,because the region is null")
            callback(false)
            return
        }
        val bodyMap = HashMap<String, Any>()
        bodyMap["app_id"] = SDKInfo.getEnvInfo().appId
        bodyMap["channel_id"] = SDKInfo.getChannelId()
        bodyMap["device_token"] = deviceToken ?: ""
        bodyMap["ts"] = System.currentTimeMillis() / 1000
        bodyMap["alias"] = uid ?: ""
        bodyMap["region"] = region ?: ""
        bodyMap["device_id"] = SDKInfo.deviceId()
        val bodyStr = Tools.signNew(bodyMap, SDKInfo.getEnvInfo().appKey)
        bodyMap["sign"] = bodyStr
        ComboNetClient.default().requestWithUrlId("pushDelAlias").
        withRequestConfig(ServerDelAliasRequestConfig(bodyMap)).
        enqueue(ServerDelAliasCallback(callback))
    }

    fun json2Map(params: String?): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        try {
            // Malformed input makes this constructor throw. The exception is swallowed, so the
            // method returns an empty map.
            val jsonObject = JSONObject(params)
            val iterator = jsonObject.keys()
            var key: String
            var value: Any?

            while (iterator.hasNext()) {
                key = iterator.next()
                // Values keep their JSON types. Nested objects stay as JSONObject or JSONArray,
                // and a JSON null comes back as JSONObject.NULL.
                value = jsonObject.get(key)
                map[key] = value
            }
        } catch (e: JSONException) {
        }
        return map
    }

    /**
     * A null, empty or non-numeric string gives 1. For example, "42" gives 42 and "abc" gives 1.
     */
    fun getLongSaft(params: String?): Long {
        if (TextUtils.isEmpty(params)) {
            return 1
        }
        return params?.toLongOrNull() ?: 1
    }

    companion object {
        /**
         * The three alias modes are stored in aliasType; setAliasType expects their numeric values
         * as strings.
         */
        const val NOT_AUTO_SEND_ALIAS = 0
        const val CLIENT_AUTO_SEND_ALIAS = 1
        const val SERVER_AUTO_SEND_ALIAS = 2
    }

}
