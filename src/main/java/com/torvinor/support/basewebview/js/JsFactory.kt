/*
 * Maps message type names to bridges. The three built-in bridges sit in globalBridge and are
 * returned as the same shared instances each time. Bridges added with register go into cacheBridge
 * and are handed out as clones, so each message gets its own copy. remove only touches
 * cacheBridge.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object JsFactory {
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmField
    val cacheBridge = mutableMapOf<String, BaseBridge>()

    @JvmField
    val globalBridge = mutableMapOf<String, BaseBridge>().apply {
        this["getHTTPRequestHeaders"] = GetHttpHeaderBridge()
        this["getGameVolume"] = GetVolumeBridge()
        this["onMenuSharePlatforms"] = GetShareChannelBridge()
    }

    fun create(msg: String?): BaseBridge? {
        var runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, msg) as BaseBridge?
        }
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        try {
            val json = JSONObject(msg)
            val type = json.optString("type")
            // globalBridge is checked first, so registering one of its three names has no effect
            // on create.
            if (globalBridge.containsKey(type)) {
                return globalBridge[type]
            }
            if (cacheBridge.containsKey(type)) {
                // A missing type field reads as an empty string, which matches no key unless a
                // bridge was registered under that name.
                return cacheBridge[type]?.clone()
            }
        } catch (e: Exception) {
            LogUtils.e("Js bridge error , msg is $msg,error is $e")
        }
        return null
    }

    fun register(name: String, bridge: BaseBridge) {
        var runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, name, bridge)
            return
        }
        // A second register with the same name replaces the earlier bridge.
        cacheBridge[name] = bridge
    }

    fun remove(name: String) {
        var runtimeDirector = m__m
        if (runtimeDirector != null && true == runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, name)
            return
        }
        cacheBridge.remove(name)
    }
}
