/*
 * Coordinates preloading of a web page. load fetches a remote config once, and setConfig and
 * loadConfig keep the enabled flag and the page URL in preferences. The page is loaded under
 * preload_webview_name only after both notifyBasePreloadFinished and notifyEnterGame have run
 * while preloadEnabled is true. Whichever notification comes second triggers the load, and
 * enableApiPreLoad stops a repeat. If preloadEnabled becomes true only after both notifications,
 * neither of them loads the page.
 */
package com.landaRen.sdk.webview.module.preload

import android.app.Activity
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.Tools
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 预加载控制
 * 约定pref中以webview_config为前缀
 * */
object PreloadManager {

    /**
     * When set and isRedirect reports true for a method's index (0 setEnv, 1 setGameBiz, 2
     * notifyBasePreloadFinished, 3 load, 4 notifyEnterGame, 5 getPreloadUrl, 6 setConfig, 7
     * loadConfig), that method's arguments go to invocationDispatch and its own body is skipped.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * env 环境
     * */
    private var env = ""

    /**
     * bizkey
     * */
    private var bizKey= ""

    /**
     * 是否在远端配置中开启预加载
     * */
    @JvmField
    var preloadEnabled = false

    /**
     * 是否请求过预加载 true 已进行一次加载
     * */
    @JvmField
    var hasRequestBasePreload = false

    /**
     * 是否已开启接口预加载
     * */
    @JvmField
    var enableApiPreLoad= false

    /**
     * 预加载页面地址
     * */
    private var preloadUrl= ""

    /**
     * 基座预加载是否完成
     * */
    @JvmField
    var basePreloadFinished= false

    /**
     * 是否进入游戏
     * */
    @JvmField
    var hasEnterGame = false

    /**
     * 设置游戏biz
     * @param biz_key 游戏biz_key
     * */
    fun setGameBiz(biz_key: String) {
        val runTimeRedirect= m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(1)) {
            runTimeRedirect.invocationDispatch(1, this, biz_key)
        } else {
            // Used as gameBiz in getPreloadUrl and as the second argument of
            // ConfigCenter.loadConfig in load.
            bizKey = biz_key
        }
    }

    /**
     * 设置环境
     * */
    fun setEnv(env: String){
        val runTimeRedirect= m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(0)) {
            runTimeRedirect.invocationDispatch(0, this, env)
        } else {
            // Kept as text and parsed with toInt() only in load. A value that is not a number
            // makes that parse throw, and the current config's URL is kept.
            this.env = env
        }
    }

    /**
     * 通知基座预加载完成
     * */
    fun notifyBasePreloadFinished(){
        val runTimeRedirect= m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(2)) {
            runTimeRedirect.invocationDispatch(2, this, *ArrayHelper.EMPTY)
        } else {
            // Set before the check so that a later notifyEnterGame can see that this half of the
            // condition is met.
            this.basePreloadFinished= true
            //开启接口预加载的情况下 需要依赖基座预加载完成和进入游戏的任务
            if (preloadEnabled && hasEnterGame && !enableApiPreLoad) {
                // Set before getPreloadUrl is called, so the loaded URL carries runtime_cache=true
                // and notifyEnterGame will not load the page a second time.
                enableApiPreLoad= true
                MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
            }
        }
    }

    /**
     * 预加载页面请求
     * */
    fun load(activity: Activity){
        val runTimeRedirect= m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(3)) {
            runTimeRedirect.invocationDispatch(3, this, activity)
        } else {
            // Only the first call does any work, because this object only ever sets the flag to
            // true.
            if (hasRequestBasePreload) {
                return
            }

            // Set before the request is queued, so a second call while the request is still
            // pending also returns early.
            hasRequestBasePreload= true

            // removeSuffix drops a single trailing question mark, so a URL ending in ? loses only
            // that one character.
            var url = ConfigCenter.currentConfig().url("swConfig").removeSuffix("?")

            //按指定环境获取配置 失败时沿用当前配置
            try {
                // If setEnv was never called with a number, or if loadConfig throws, the exception
                // is swallowed and the URL from the current config is used.
                url = ConfigCenter.loadConfig(env.toInt(), bizKey).url("swConfig")
                    .removeSuffix("?")
            }catch (e: Exception){

            }

            // 获取一份控制台的配置信息
            ComboNetClient.default()
                .requestUrl(url)
                .withRequestConfig(LoadRequestConfig)
                .enqueue(LoadCallback(activity))
        }
    }

    /**
     * 通知进入游戏
     * */
    fun notifyEnterGame(){
        val runTimeRedirect= m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(4)) {
            runTimeRedirect.invocationDispatch(4, this, *ArrayHelper.EMPTY)
        } else {
            // Recorded first so that a later notifyBasePreloadFinished can see that the player has
            // entered the game.
            this.hasEnterGame= true
            //开启预加载 基座预加载完成前提下  未接口预加载的时候 需要执行预加载
            if (preloadEnabled && basePreloadFinished && !enableApiPreLoad) {
                enableApiPreLoad= true
                // This mirrors notifyBasePreloadFinished, so whichever of the two runs last
                // performs the single load.
                MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
            }
        }

    }


    /**
     * 拼接预加载页面地址及游戏、角色、网络参数
     * */
    fun getPreloadUrl(): String {
        val runTimeRedirect= m__m
        return if (runTimeRedirect != null && runTimeRedirect.isRedirect(5)) {
            runTimeRedirect.invocationDispatch(5, this, *ArrayHelper.EMPTY) as String
        } else {
            // server is the SDKInfo object itself and supplies game() and channelId. The language
            // comes separately from its callerInfo.
            val server= SDKInfo
            // region, level and roleId all come from the account channel, so they hold whatever
            // that channel reports at the moment the URL is built.
            val region= ComboInternal.accountChannelInternal().serverId
            val packName= ComboApplication.getContext().applicationInfo.packageName
            val level= ComboInternal.accountChannelInternal().roleLevel
            val roleId= ComboInternal.accountChannelInternal().roleId
            // Twelve %s slots are filled in order. unregister is the inverse of preloadEnabled,
            // and runtime_cache is true once API preload has begun.
            java.lang.String.format(
                "%s?game=%s&gameBiz=%s&lang=%s&bundle_id=%s&region=%s&level=%s&network=%s&channel_id=%s&uid=%s&platform=android&unregister=%s&runtime_cache=%s",
                preloadUrl, server.game(), bizKey, SDKInfo.callerInfo.language, packName, region,
                level,
                Tools.getNetworkType(TransferBridgeFactory.loadITransferBridge().currentActivity()),
                server.channelId, roleId, !preloadEnabled, enableApiPreLoad
            )
        }
    }

    /**
     * Writes the flag and the URL both to memory and to preferences. An empty url leaves
     * preloadUrl unchanged in memory but is still saved, and a later loadConfig then skips it
     * because it is empty.
     */
    internal fun setConfig(enable: Boolean, url: String, activity: Activity) {
        val runTimeRedirect = m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(6)) {
            runTimeRedirect.invocationDispatch(6, this, *arrayOf(enable, url, activity))
        } else {
            this.preloadEnabled = enable
            PreferenceTools.saveBoolean(
                activity,
                "webview_config_enabled",
                enable
            )

            if (!TextUtils.isEmpty(url)) this.preloadUrl = url
            PreferenceTools.saveString(activity, "webview_config_url", url)
        }
    }

    /**
     * Restores the values saved by setConfig. An absent key leaves the current field unchanged, so
     * a missing enabled key does not reset preloadEnabled to false.
     */
    internal fun loadConfig(activity: Activity){
        //读取上次保存的预加载配置
        val runTimeRedirect = m__m
        if (runTimeRedirect != null && runTimeRedirect.isRedirect(7)) {
            runTimeRedirect.invocationDispatch(7, this, activity)
        } else {
            if (PreferenceTools.contaisKey(activity, "webview_config_enabled")) {
                this.preloadEnabled =
                    PreferenceTools.getBoolean(activity, "webview_config_enabled")
            }


            if (PreferenceTools.contaisKey(activity, "webview_config_url")) {
                val url = PreferenceTools.getString(activity, "webview_config_url")
                if (!TextUtils.isEmpty(url)) {
                    // The isEmpty check treats null as empty, so url!! is reached only with a
                    // non-null value and cannot throw here.
                    this.preloadUrl = url!!
                }

            }
        }
    }
}
