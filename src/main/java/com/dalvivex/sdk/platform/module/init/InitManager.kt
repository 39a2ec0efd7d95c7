/*
 * Loads the SDK's init configuration and tracks whether init has run. init first applies any
 * config cached in preferences under "mdkos_init_config", then asynchronously fetches a fresh one
 * with the game key, client type and language, and caches and applies it when it arrives; the
 * callback hears success in every outcome. The object's init block registers the activity-empty
 * listener on first access to InitManager. Each public method first checks the RuntimeDirector in
 * m__m and, when it redirects that method's index, returns through invocationDispatch instead of
 * running its body.
 */
package com.dalvivex.sdk.platform.module.init

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.InitCallback
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.InitConfig
import com.dalvivex.sdk.platform.module.login.LoginManager

/**
 * 初始化manager
 */
object InitManager {

    @JvmField
    var m__m: RuntimeDirector? = null


    @JvmField
    var init = false

    @JvmField
    var mInitCallback: InitCallback? = null

    // 所有Activity关闭时，若仍在登录中且没有界面，则视为取消登录
    @JvmField
    val listener: ActivityManager.OnActivityListener = ActivityManager.OnActivityListener {
        // Only a login that is still marked in progress with nothing left on UIStack counts as
        // cancelled; the flag is cleared after loginCancel so a later empty stack does not cancel
        // a second time.
        if (LoginManager.getInstance().logining && UIStack.peek() == null) {
            LoginManager.getInstance().loginCancel()
            LoginManager.getInstance().logining = false
        }
    }

    init {
        ActivityManager.getInstance().setActivityEmptyListener(listener)
    }

    /**
     * 配置初始化
     * @param initCallback 回调
     */
    fun init( initCallback: InitCallback) {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, initCallback)
            return
        }
        mInitCallback = initCallback
        //获取本地配置
        var mdkOsInitConfig = PreferenceTools.getString(
            ComboApplication.getContext(),
            "mdkos_init_config"
        )
        // Applying the cached copy first leaves SdkConfig with a config even if the request below
        // fails or returns no data.
        if (!TextUtils.isEmpty(mdkOsInitConfig)) {
            val initConfig = JSONHelper.fromJSON(mdkOsInitConfig, InitConfig::class.java)
            SdkConfig.getInstance().initConfig = initConfig
        }

        ComboNetClient.default()
            .requestWithUrlId("loadConfig")
            .withRequestConfig { builder: OkHttpRequestBuilder ->
                builder.sortQueries(*arrayOf("game_key" to SdkConfig.getInstance()
                    .gameConfig.gameKey, "client" to SDKInfo.getClientType().toString()))

                builder.header("X-Rpc-Language", SdkConfig.getInstance().lang)
            }
            .enqueue(object : ComboResponseCallback<InitConfig>() {
                override fun onSuccess(data: InitConfig?) {
                    // A null body keeps whatever config was already applied, cached or none, and
                    // still reports success.
                    if (data == null) {
                        initCallback.onSuccess()
                        return
                    }

                    LogUtils.d("init config:$data")

                    val config = JSONHelper.toJSONString(data)
                    PreferenceTools.saveString(ComboApplication.getContext(), "mdkos_init_config", config)
                    SdkConfig.getInstance().initConfig = data
                    initCallback.onSuccess()
                }

                // Failures are reported as success too, so a caller cannot tell a failed fetch
                // apart, and the previously applied config stays in place.
                override fun onFailure(errCode: Int, t: Throwable?) {
                    initCallback.onSuccess()
                }
            })

        // Set as soon as the request is enqueued, not when it completes, so isInit reports true
        // while the fetch is still in flight.
        init = true
    }

    fun isInit(): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(
                1,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        } else {
            init
        }
    }

    fun callOpenBindCallback() {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(
                2,
                this,
                *ArrayHelper.EMPTY
            )
            return
        }
        val notifyCallbacks =
            LoginManager.getInstance().notifyCallbacks
        // Null entries in the callback list are skipped by the safe call.
        for (notifyCallback in notifyCallbacks) {
            notifyCallback?.onOpenBind()
        }
    }
}
