package com.landaren.combo.account

import com.google.gson.annotations.SerializedName
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

/**
 * Request bodies of ComboLoginManager's combo server calls: each posts its params as JSON.
 */
open class PostRequestConfig(private val params: Map<String, Any?>) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder = builder.post(params)
}

class LoginVerifyRequestConfig(params: Map<String, Any?>) : PostRequestConfig(params)

class CreateOrderRequestConfig(params: Map<String, Any?>) : PostRequestConfig(params)

class FetchProductListRequestConfig(params: Map<String, Any?>) : PostRequestConfig(params)

class WillEnterGameRequestConfig(params: Map<String, Any?>) : PostRequestConfig(params)

class RedPointRequestConfig(params: Map<String, Any?>) : PostRequestConfig(params)

/** The combo config is asked for this app and channel. */
object LoadConfigRequestConfig : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder =
        builder.sortQueries("app_id" to SDKInfo.envInfo.appId.toString(), "channel_id" to SDKInfo.channelId.toString())
}

/** Answer of the before-enter-game check: which step, if any, the role must pass first. */
class WillEnterGameEntity {
    @SerializedName("action")
    var action: String? = null

    @SerializedName("msg")
    var msg: String? = null
}

/**
 * Routes the before-enter-game answer. A failed request lets the role in, so the game is never
 * blocked by the check itself.
 */
class WillEnterGameResponseCallback(private val callback: ComboLoginManager.IWillEnterGameCallback) :
    ComboResponseCallback<WillEnterGameEntity>() {
    override fun onSuccess(response: WillEnterGameEntity?) {
        when (response?.action) {
            "anti_indulgence" -> callback.needAntiIndulgence(response.msg ?: "")
            "real_name" -> callback.needRealName()
            "guardian" -> callback.needGuardian()
            else -> callback.onSuccess()
        }
    }

    override fun onFailure(errCode: Int, t: Throwable?) {
        callback.onSuccess()
    }
}

/** Red point of the role's notices. */
class RedPointEntity {
    @SerializedName("display")
    var display: Boolean = false
}

/** Tells the game whether the notice red point shows. */
class RedPointResponseCallback : ComboResponseCallback<RedPointEntity>() {
    override fun onSuccess(response: RedPointEntity?) {
        InvokeNotify.notify("notice_red_point", (response?.display ?: false).toString())
    }

    override fun onFailure(errCode: Int, t: Throwable?) {
    }
}
