/*
 * Forwards analytics calls to a FirebaseAnalytics instance kept in mAnalytics. That field stays
 * null until init or initAnalysis runs, and until then the forwarding methods do nothing. The
 * nested Dispatcher takes a function name and a params string, parses the string as JSON, and
 * routes the call to the wrappers trackEvent, enableAnalytics, configDefaultParams,
 * configUserProps and configUserId. Those wrappers check for nulls, turn JSON into a Bundle
 * through jsonToBundle, and then call the IAdReport methods. Each method of the object first asks
 * runtimeDirector, when it is set, whether its numbered slot is redirected; if so, it hands its
 * arguments to invocationDispatch and skips its own body.
 */
package com.landaren.combo.ad

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.firebase.analytics.FirebaseAnalytics
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONException
import org.json.JSONObject

object AnalyticsReporter : IAdReport {

    /**
     * Set only by initAnalysis and read only with safe calls, so calls made before initialisation
     * are dropped rather than queued.
     */
    @JvmField
    var mAnalytics: FirebaseAnalytics? = null

    /**
     * While null, every isRedirect check is false and each method runs its own body; each method
     * uses its own slot number, 0 through 14.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun logEvent(key: String, bundle: Bundle) { // 相关事件打点
        if (runtimeDirector?.isRedirect(9) == true) {
            runtimeDirector?.invocationDispatch(9, this, *arrayOf(key, bundle))
            return
        }
        mAnalytics?.logEvent(key, bundle)
    }

    override fun setDefaultEventParameters(bundle: Bundle?) { // 配置基础事件参数
        if (runtimeDirector?.isRedirect(10) == true) {
            runtimeDirector?.invocationDispatch(10, this, *arrayOf(bundle))
            return
        }
        mAnalytics?.setDefaultEventParameters(bundle)
    }

    override fun setUserProperty(key: String, value: String) {
        if (runtimeDirector?.isRedirect(11) == true) {
            runtimeDirector?.invocationDispatch(11, this, *arrayOf(key, value))
            return
        }
        mAnalytics?.setUserProperty(key, value)
    }

    override fun setUserId(id: String) { // 配置用户id
        if (runtimeDirector?.isRedirect(12) == true) {
            runtimeDirector?.invocationDispatch(12, this, *arrayOf(id))
            return
        }
        mAnalytics?.setUserId(id)
    }

    override fun setCollectionEnable(enable: Boolean) { // 是否开启日志采集
        if (runtimeDirector?.isRedirect(13) == true) {
            runtimeDirector?.invocationDispatch(13, this, *arrayOf(enable))
            return
        }
        mAnalytics?.setAnalyticsCollectionEnabled(enable)
    }

    /**
     * init only delegates to initAnalysis, so redirecting slot 14 skips both, while redirecting
     * slot 8 alone still intercepts the Firebase setup.
     */
    override fun init(context: Application) {
        if (runtimeDirector?.isRedirect(14) == true) {
            runtimeDirector?.invocationDispatch(14, this, *arrayOf(context))
            return
        }
        initAnalysis(context)
    }

    override fun setEnvironment(env: Int) {
        if (runtimeDirector?.isRedirect(6) == true) {
            runtimeDirector?.invocationDispatch(6, this, *arrayOf(env))
            return
        }
    }

    override fun setLanguage(lang: String) {
        if (runtimeDirector?.isRedirect(7) == true) {
            runtimeDirector?.invocationDispatch(7, this, *arrayOf(lang))
            return
        }
    }

    override fun initAnalysis(context: Context) {
        if (runtimeDirector?.isRedirect(8) == true) {
            runtimeDirector?.invocationDispatch(8, this, *arrayOf(context))
            return
        }
        // FirebaseAnalytics.getInstance returns the app-wide instance, so calling this again
        // reassigns the same object.
        mAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * enable/disable analytics
     * [enable] enable param: 0/1
     * */
    fun enableAnalytics(enable: String?) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, *arrayOf(enable))
            return
        }
        // Only the exact string "1" enables collection; "0", null, "true" or any other value
        // disables it.
        setCollectionEnable(enable == "1")
    }

    /**
     * track event
     * [event] event name
     * [ext] ext params in map<key,value> structure
     * */
    fun trackEvent(event: String?, ext: JSONObject?) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, *arrayOf(event, ext))
            return
        }
        // A null name ends the call, but an empty name is not filtered here; Dispatcher turns an
        // empty "event" into null before calling.
        if (event == null) {
            return
        }
        // A null ext becomes an empty Bundle, so the event is logged with no parameters.
        logEvent(event, jsonToBundle(ext))
    }

    /**
     * config parameters in analyze server
     * [params] default event params
     * */
    fun configDefaultParams(params: String?) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, *arrayOf(params))
            return
        }
        // Null or empty input clears the defaults by passing null, while malformed JSON is only
        // printed and leaves the earlier defaults in place.
        if (params == null || TextUtils.isEmpty(params)) {
            setDefaultEventParameters(null)
            return
        }

        try {

            val jsonObject = JSONObject(params)
            setDefaultEventParameters(jsonToBundle(jsonObject))

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * config user id in analyze server
     * [userId] user id
     * */
    fun configUserId(userId: String?) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, *arrayOf(userId))
            return
        }
        if (userId != null) {
            setUserId(userId)
        }
    }

    /**
     * config user property in analyze server
     * [name] property name
     * [property] property value
     * */
    fun configUserProps(name: String?, property: String?) {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(4, this, *arrayOf(name, property))
            return
        }
        // Both values must be non-null, otherwise nothing is sent.
        if (name != null && property != null) {
            setUserProperty(name, property)
        }
    }

    /**
     * Transferring json object to bundle
     * [jsonObject] json bundle
     * [return] Bundle
     * */
    private fun jsonToBundle(jsonObject: JSONObject?): Bundle {
        if (runtimeDirector?.isRedirect(5) == true) {
            return runtimeDirector?.invocationDispatch(
                    5,
                    this,
                    *arrayOf(jsonObject)
            ) as Bundle
        }

        val bundle = Bundle()
        if (jsonObject == null) {
            return bundle
        }

        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // opt returns null only for an absent key; a JSON null is JSONObject.NULL, a non-null
            // object, so it falls through to the else branch and is stored as the string "null".
            val any = jsonObject.opt(key) ?: continue

            // Nested objects recurse into child Bundles, e.g. {"a":{"b":1}} gives a Bundle whose
            // "a" entry is a Bundle holding Int b = 1.
            if (any is JSONObject) {
                bundle.putBundle(key, jsonToBundle(any))
            } else {
                // Numbers keep the boxed type JSONObject parsed them into, e.g. 3 is stored with
                // putInt and 3.5 with putDouble; arrays reach the else branch as text, so [1,2]
                // becomes "[1,2]".
                when (any) {
                    is Int -> {
                        bundle.putInt(key, any)
                    }
                    is Long -> {
                        bundle.putLong(key, any)
                    }
                    is Float -> {
                        bundle.putFloat(key, any)
                    }
                    is Double -> {
                        bundle.putDouble(key, any)
                    }
                    is Boolean -> {
                        bundle.putBoolean(key, any)
                    }
                    is String -> {
                        bundle.putString(key, any)
                    }
                    else -> {
                        bundle.putString(key, any.toString())
                    }
                }

            }
        }

        return bundle
    }

    /**
     * Routes string-named calls to the wrappers above. LOG_EVENT and SET_USER_PROPERTY read fields
     * from the parsed JSON, while the other three names receive the raw params string.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Null or malformed params fall back to an empty JSONObject, so the field lookups
            // below return "" or null instead of throwing.
            val json = try {
                JSONObject(params ?: "")
            } catch (e: JSONException) {
                JSONObject()
            }
            when (functionName) {
                // optString yields "" for a missing event, and ifEmpty turns that into null, so
                // trackEvent drops the call.
                IAdReport.InvokeName.LOG_EVENT -> trackEvent(json.optString("event").ifEmpty { null }, json.optJSONObject("ext"))
                IAdReport.InvokeName.SET_COLLECTION_ENABLE -> enableAnalytics(params)
                IAdReport.InvokeName.SET_DEFAULT_PARAMETERS -> configDefaultParams(params)
                IAdReport.InvokeName.SET_USER_PROPERTY ->
                    configUserProps(json.optString("name").ifEmpty { null }, json.opt("property")?.toString())
                // The whole params string, not a JSON field, is used as the user id.
                IAdReport.InvokeName.SET_USER_ID -> configUserId(params)
                else -> {
                    // Unknown names get a -10 error through DefaultInvokeCallback only when the
                    // callbackId is non-negative; known names send no callback from here.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * No names are handled here: every call returns this -10 error JSON, naming the function
         * and this class.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
    }
}
