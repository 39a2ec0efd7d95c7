/*
 * Connects the Unreal game side to TorviNor on Android. Calls from Unreal enter through invoke and
 * invokeReturn, TorviNor results come back to mCallback.onResult, and every outgoing reply leaves
 * through the native UnrealSendMessage. invoke records an index for each call that expects a reply
 * in mCallbacks and posts the TorviNor call to the main looper. onResult later looks the function
 * name up again and returns that index with the data, so the caller can match request and reply.
 * Init and login results that arrive before Unreal asks for them are held in mInitCache and
 * mLoginCache and replayed by invoke.
 */
package com.landaren.combo

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.torvinor.framework.ComboCallback
import com.torvinor.framework.TorviNor
import com.landaren.combo.bridge.ITransferBridge
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONException
import org.json.JSONObject

/**
 * Bridges TorviNor to Unreal. Calls arrive through invoke and invokeReturn, and results go back
 * through the native UnrealSendMessage to "MiHoYoSDK" handlers. Each method first checks
 * runtimeDirector with its own index. When that index is redirected, the call goes to
 * invocationDispatch and the body is skipped, so each index must stay unique per method.
 */
class ComboForUnreal : ITransferBridge {
    /**
     * Maps the caller's callback index to the function name waiting for a result. invoke keeps at
     * most one index per name, and onResult removes the entry when it answers it.
     */
    private val mCallbacks: HashMap<Int, String> = HashMap<Int, String>()//回调容器
    /**
     * Set by invoke when login_init is requested and no cached init result exists. onResult then
     * forwards the next login_init result directly instead of caching it.
     */
    private var mIsInit = false //记录是否调用init(将init的回调缓存了)
    /**
     * Holds the last login_init result received while mIsInit was false. invoke replays it to
     * Unreal on the next login_init request.
     */
    private var mInitCache: String? = null
    /**
     * Holds a login_notify_login result that arrived with no waiting callback index. The next
     * login_login invoke uses it and clears it.
     */
    private var mLoginCache: String? = null
    /**
     * Bound to the main looper, so TorviNor.invoke calls posted through it run on the main thread
     * after the calling invoke has returned.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Set only by init, so reading it through currentActivity before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCurrentActivity: Activity

    @Suppress("MemberVisibilityCanBePrivate")
    constructor()

    override fun init(activity: Activity) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
            runtimeDirector!!.invocationDispatch(0, this, activity)
            return
        }
        Log.d("ComboForUnreal", "init")
        // Stores the activity that currentActivity returns, and registers this instance with
        // TransferBridgeFactory before TorviNor.init runs.
        mCurrentActivity = activity
        TransferBridgeFactory.setITransferBridge(this)
        TorviNor.init()

    }

    override fun sendMessage(gameObject: String, funcName: String, message: String) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(1)) {
            runtimeDirector!!.invocationDispatch(1, this, gameObject, funcName, message)
            return
        }
        UnrealSendMessage(gameObject, funcName, message)
    }

    override fun currentActivity(): Activity {
        return if (runtimeDirector != null && runtimeDirector!!.isRedirect(2)) {
            runtimeDirector!!.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Activity
        } else mCurrentActivity
    }


    //region 自定义回调
    private val mCallback: ComboCallback = object : ComboCallback {
        private val runtimeDirector: RuntimeDirector? = null
        override fun onResult(funcName: String, result: String) {
            if (runtimeDirector != null && runtimeDirector!!.isRedirect(0)) {
                runtimeDirector!!.invocationDispatch(0, this, funcName, result)
                return
            }
            Log.d("ComboForUnreal", "mCallback-->onResult: funcName :" + funcName + "  result:" + result)
            // login_init results never go through mCallbacks. They are either sent at once as
            // OnInitResponse or kept in mInitCache for invoke to replay.
            if (funcName == "login_init") {
                if (mIsInit) {
                    Log.d("ComboForUnreal", "send init callback to Unreal")
                    UnrealSendMessage("MiHoYoSDK", "OnInitResponse", result)
                } else {
                    mInitCache = result
                }
                return
            }

            //按 funcName 分发：invoke 回调、登录缓存、web、download、notify_ 通知
            if (!TextUtils.isEmpty(funcName) && mCallbacks.containsValue(funcName)) {
                // Finds the entry whose name matches. For example, after invoke("foo", "{}", 7)
                // the map holds 7 to foo, and a result "bar" for foo is sent as
                // {"index":7,"data":"bar"}.
                for ((key, value) in mCallbacks) {
                    if (funcName == value) {
                        val json = JSONObject()
                        try {
                            json.putOpt("index", key)
                            json.putOpt("data", result)
                        } catch (e: JSONException) {
                            Log.e("ComboForUnreal", "find funcName:" + funcName + ",but the put index json error", e)
                        }
                        mCallbacks.remove(key) //收到回调后移除
                        sendInvokeCallback(json.toString())
                        // Returning right after the removal stops the for loop before it would
                        // iterate the changed map.
                        return
                    }
                }
            }else if(!TextUtils.isEmpty(funcName) && funcName == "login_notify_login"){
                // Reached only when no index is waiting for login_notify_login, so a later
                // login_login can pick the result up from mLoginCache.
                Log.d("ComboForUnreal", "login cache!")
                mLoginCache = result
            }else if(!TextUtils.isEmpty(funcName) && funcName.startsWith("web")){
                // Any name starting with web that has no waiting index is wrapped as a web module
                // notification.
                sendWebCallback(result)
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("download")) {
                // Names starting with download carry their notify_ event suffix with them, and
                // getDataObj extracts it later.
                sendDownloadCallback(funcName, result)
            } else {
                //兼容 notify_
                val jsonObject: JSONObject? = try {
                    // A result that is not valid JSON yields null here, and the notification is
                    // then dropped after the stack trace is printed.
                    JSONObject(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
                if (jsonObject != null && !TextUtils.isEmpty(funcName) && funcName.contains("notify_") && jsonObject.opt("ret") != null) {
                    // ret is compared as text because JSONObject may hold it as an integer or a
                    // double: 0 prints as "0" and 0.0 as "0.0". Any other value suppresses the
                    // notification.
                    if ("0.0" == jsonObject.opt("ret").toString() || "0" == jsonObject.opt("ret").toString()) {
                        val paramMap: MutableMap<String, String> = HashMap()
                        // The event is the part after notify_. For login_notify_logout the split
                        // gives login_ and logout, so the event is logout. The contains check
                        // above guarantees there is a second element.
                        val divide = funcName.split("notify_").toTypedArray()
                        paramMap["event"] = divide[1]
                        // Missing data becomes an empty string. Present data is sent as its text
                        // form, so a nested object arrives as JSON text inside param.
                        paramMap["param"] = if (jsonObject.opt("data") == null) "" else jsonObject.opt("data").toString()
                        Log.d("ComboForUnreal", "send OnNotificationCallback callback to Unreal")
                        val toJsonObj = toJsonObj(paramMap)
                        UnrealSendMessage("MiHoYoSDK", "OnNotificationCallback", toJsonObj.toString())
                    }
                }
            }
        }
    }

    //endregion
    //region 自定义api
    private fun toJsonObj(paramMap: Map<String, String>): JSONObject {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(3)) {
            return runtimeDirector!!.invocationDispatch(3, this, paramMap) as JSONObject
        }
        // A failed put is logged and skipped, so the returned object holds every entry that
        // JSONObject accepted, each value as a string.
        val jsonObject = JSONObject()
        for (key in paramMap.keys) {
            try {
                jsonObject.put(key, paramMap[key])
            } catch (e: JSONException) {
                val message = if (e.message == null) "" else e.message
                Log.d("toJsonObj", message!!)
            }
        }
        return jsonObject
    }

    fun invokeReturn(funcName: String, params: String): String? {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(4)) {
            return runtimeDirector!!.invocationDispatch(4, this, funcName, params) as String?
        }
        Log.d("ComboForUnreal", "invokeReturn: funcName:$funcName params:$params")
        // An empty name returns an error object instead of calling TorviNor. For example, "" gives
        // {"ret":"-10","msg":"no such method "}, with ret as a string.
        if (TextUtils.isEmpty(funcName)) {
            val paramMap: MutableMap<String, String> = HashMap()
            paramMap["ret"] = "-10"
            paramMap["msg"] = "no such method $funcName"
            return toJsonObj(paramMap).toString()
        }
        // Unlike invoke, this runs synchronously on the calling thread and returns the string from
        // TorviNor as is.
        return TorviNor.invokeReturn(funcName, params)
    }

    fun invoke(
        funcName: String,
        params: String,
        index: Int
    ) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(5)) {
            runtimeDirector!!.invocationDispatch(5, this, funcName, params, index)
            return
        }
        Log.d("ComboForUnreal", "invoke: funcName:$funcName params:$params index:$index")
        // An empty name is only logged: no callback is stored and no reply is ever sent for that
        // index.
        if (TextUtils.isEmpty(funcName)) {
            Log.d("ComboForUnreal", "no such method $funcName")
            return
        }
        //由于登录依赖init，而login可能会在init前调用，因此这里捕获是否调用init做进一步处理
        if (funcName == "login_init") {
            // When a cached init result exists it is replayed at once and mIsInit stays unchanged.
            // TorviNor.invoke is still posted in both branches.
            if (!TextUtils.isEmpty(mInitCache)) { //已经调用过init了，直接返回缓存
                Log.d("ComboForUnreal", "send init callback to Unreal")
                UnrealSendMessage("MiHoYoSDK", "OnInitResponse", mInitCache)
            } else {
                mIsInit = true
            }
            // login_init returns here, before the index bookkeeping below, so its reply always
            // travels as OnInitResponse rather than through mCallbacks.
            mMainHandler.post { TorviNor.invoke("login_init", params, index) } //init延迟被调用
            return
        }

        // A cached login result answers login_login directly. The cached JSON gets the caller's
        // index added, is sent as OnGetInvokeResponse and is cleared, so it is used only once. If
        // the cache is not valid JSON, the call falls through to the normal path below.
        if(funcName == "login_login" && !TextUtils.isEmpty(mLoginCache)){//如果登陆过了 那么就获取缓存的登陆状态
            try{
                val loginCacheJson = JSONObject(mLoginCache)
                loginCacheJson.put("index",index)
                sendInvokeCallback(loginCacheJson.toString())
                mLoginCache = null
                return
            }catch (e:JSONException){
                e.printStackTrace()
            }
        }
        //缓存非init的回调
        if (index != -1) { //有index表示有回调
            val iterator: MutableIterator<Map.Entry<Int, String>> =
                mCallbacks.entries.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val value = next.value
                if (funcName == value) {
                    iterator.remove()
                }
            }
            mCallbacks[index] = funcName
        }
        // Posted rather than called directly, so TorviNor receives the call on the main thread,
        // after the map update above.
        mMainHandler.post { TorviNor.invoke(funcName, params, index) }
    }

    //endregion
    //region 组装回调
    private fun sendInvokeCallback(json: String) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(6)) {
            runtimeDirector!!.invocationDispatch(6, this, json)
            return
        }
        Log.d("ComboForUnreal", "send OnGetInvokeResponse callback to Unreal")
        // Serves both the mCallbacks path and the login cache path. The JSON carries either index
        // and data, or the cached login fields plus index.
        UnrealSendMessage("MiHoYoSDK", "OnGetInvokeResponse", json)
    }

    private fun sendWebCallback(data: String) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(7)) {
            runtimeDirector!!.invocationDispatch(7, this, data)
            return
        }
        Log.d("ComboForUnreal", "send OnOtherNotifyCallback callback to Unreal")
        val json = JSONObject()
        try {
            // For example, data abc becomes {"module":"web","values":"abc"}. The function name
            // itself is not forwarded.
            json.putOpt("module", "web")
            json.putOpt("values", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        UnrealSendMessage("MiHoYoSDK", "OnOtherNotifyCallback", json.toString())
    }

    private fun sendDownloadCallback(funcName: String, result: String) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(8)) {
            runtimeDirector!!.invocationDispatch(8, this, funcName, result)
            return
        }
        try {
            // Invalid JSON throws here and is only printed. A notification is sent only when ret
            // reads 0 or 0.0 as text; other results send nothing.
            val jsonObject = JSONObject(result)
            if (jsonObject.opt("ret") != null && ("0.0" == jsonObject.opt("ret").toString() || "0" == jsonObject.opt(
                    "ret"
                ).toString())
            ) {
                val dataObj = getDataObj(funcName, jsonObject)
                Log.d("ComboForUnreal", "send OnDownloadNotificationCallback callback to Unreal :$dataObj")
                UnrealSendMessage("MiHoYoSDK", "OnDownloadNotificationCallback", dataObj)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun getDataObj(funcName: String, jsonSource: JSONObject): String {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(9)) {
            return runtimeDirector!!.invocationDispatch(9, this, funcName, jsonSource) as String
        }
        val json = JSONObject()
        try {
            // getOrElse keeps a name without notify_ from failing. download_notify_progress gives
            // the event progress, while download alone gives an empty event.
            val divide = funcName.split("notify_").toTypedArray()
            json.putOpt("event", divide.getOrElse(1) { "" })
            // Unlike the notify_ path in onResult, data is put as the raw value, so a nested
            // object stays an object in the output rather than becoming a string.
            json.putOpt("param", if (jsonSource.opt("data") == null) "" else jsonSource.opt("data"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    //endregion
    //region sdk通用生命周期的回调
    fun onStart() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(10)) {
            runtimeDirector!!.invocationDispatch(10, this, *ArrayHelper.EMPTY)
            return
        }
        // Each lifecycle hook forwards to the TorviNor method of the same name with its arguments
        // unchanged.
        TorviNor.onStart()
        Log.d("ComboForUnreal", "onStart callback")
    }

    fun onResume() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(11)) {
            runtimeDirector!!.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onResume()
        Log.d("ComboForUnreal", "onResume callback")
    }

    fun onRestart() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(12)) {
            runtimeDirector!!.invocationDispatch(12, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onRestart()
        Log.d("ComboForUnreal", "onRestart callback")
    }

    fun onPause() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(13)) {
            runtimeDirector!!.invocationDispatch(13, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onPause()
        Log.d("ComboForUnreal", "onPause callback")
    }

    fun onStop() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(14)) {
            runtimeDirector!!.invocationDispatch(14, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onStop()
        Log.d("ComboForUnreal", "onStop callback")
    }

    fun onDestroy() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(15)) {
            runtimeDirector!!.invocationDispatch(15, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onDestroy()
        Log.d("ComboForUnreal", "onDestroy callback")
    }

    fun onNewIntent(intent: Intent?) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(16)) {
            runtimeDirector!!.invocationDispatch(16, this, intent)
            return
        }
        // intent may be null and is passed on without a check.
        TorviNor.onNewIntent(intent)
        Log.d("ComboForUnreal", "onNewIntent callback")
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(17)) {
            runtimeDirector!!.invocationDispatch(
                17,
                this,
                requestCode,
                permissions,
                grantResults
            )
            return
        }
        // The permission and result arrays are forwarded as the same references the activity
        // supplied.
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("ComboForUnreal", "onRequestPermissionsResult callback")
    }

    fun onAttachedToWindow() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(18)) {
            runtimeDirector!!.invocationDispatch(18, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onAttachedToWindow()
        Log.d("ComboForUnreal", "onAttachedToWindow callback")
    }

    fun onDetachedFromWindow() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(19)) {
            runtimeDirector!!.invocationDispatch(19, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onDetachedFromWindow()
        Log.d("ComboForUnreal", "onDetachedFromWindow callback")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(20)) {
            runtimeDirector!!.invocationDispatch(20, this, requestCode, resultCode, data)
            return
        }
        TorviNor.onActivityResult(requestCode, resultCode, data)
        Log.d("ComboForUnreal", "onActivityResult callback")
    }

    fun onSaveInstanceState(outState: Bundle) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(21)) {
            runtimeDirector!!.invocationDispatch(21, this, outState)
            return
        }
        TorviNor.onSaveInstanceState(outState)
        Log.d("ComboForUnreal", "onSaveInstanceState callback")
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(22)) {
            runtimeDirector!!.invocationDispatch(22, this, newConfig)
            return
        }
        TorviNor.onConfigurationChanged(newConfig)
        Log.d("ComboForUnreal", "Configuration callback")
    }

    fun onBackPressed() {
        if (runtimeDirector != null && runtimeDirector!!.isRedirect(23)) {
            runtimeDirector!!.invocationDispatch(23, this, *ArrayHelper.EMPTY)
            return
        }
        TorviNor.onBackPressed()
        Log.d("ComboForUnreal", "onBackPressed callback")
    }

    /**
     * Implemented natively. The library that provides it must be loaded before any reply is sent,
     * otherwise the call throws UnsatisfiedLinkError.
     */
    private external fun UnrealSendMessage(strObjName: String?, strFuncName: String?, strParam: String?)
    //endregion

    companion object {
        // Static and shared by all instances; while it is null, every method runs its own body.
        // The methods of this class query it with fixed indexes from 0 to 23.
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
