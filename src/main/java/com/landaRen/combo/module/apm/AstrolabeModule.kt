/*
 * Connects script-side APM calls to the Astrolabe monitoring library and tracks whether monitoring
 * has started. Calls come in through Dispatcher by string name and go to the config, start, report
 * and crash methods. These read state held on the object and pass plugin work to
 * AstrolabePluginManager. Calls must come in order: init stores the Application, then initConfig
 * reads string resources through it, then start builds the config from those fields.
 */
package com.landaren.combo.module.apm

import android.app.Application

import com.torvinor.support.base.Tools
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.module.apm.IAPMModule.APMInvokeName
import com.landaren.combo.module.apm.params.APMPluginConfig
import com.landaren.combo.module.apm.params.GameLogReportParam
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback

import org.json.JSONObject

object AstrolabeModule : IAPMModule {

    /**
     * Each matched name runs its method and returns early, so only names that match nothing reach
     * the callback at the end.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, methodParam: String?, callbackId: Int) {
            val data = methodParam ?: ""
            // If methodParam is null or not valid JSON, an empty object is used, so CONFIG gets ""
            // for game_version and symbol_id instead of failing.
            val data2Json = try {
                JSONObject(data)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                APMInvokeName.CONFIG -> {
                    initConfig(
                        data2Json.optString("game_version"),
                        data2Json.optString("symbol_id")
                    )
                    return
                }
                // The raw methodParam string is the user id here; it is not read as JSON.
                APMInvokeName.SET_USER_ID -> {
                    setUserId(data)
                    return
                }
                APMInvokeName.GAMELOG_REPORT -> {
                    gamelogReport(data)
                    return
                }
                APMInvokeName.START -> {
                    start(data)
                    return
                }
                APMInvokeName.CRASH_IN_JAVA -> {
                    crashInJava(data)
                    return
                }
                APMInvokeName.DELETE_UNSENT_DUMP -> {
                    deleteUnsentReports()
                    return
                }
                // opt returns null when "value" is missing, and setCustomKey turns that null into
                // ""; a number such as 5 arrives as "5".
                APMInvokeName.SET_CUSTOM_KEY_VALUE -> {
                    setCustomKey(
                        data2Json.optString("key"),
                        data2Json.opt("value")
                    )
                    return
                }
            }
            // 未匹配到任何有效方法并且存在回调
            if (callbackId >= 0) {
                // Code -10 marks an unknown function name; when callbackId is negative, the caller
                // gets no reply at all.
                DefaultInvokeCallback(callbackId, "").callback(
                    -10,
                    "no such method: $functionName found in combo."
                )
            }
        }

        /**
         * No names are handled here, so every call gets the -10 error JSON, with ret written as
         * the string "-10".
         */
        override fun invokeReturn(functionName: String, methodParam: String?): String {
            val data = methodParam ?: ""
            val data2Json = try{
                JSONObject(data)
            }catch (e:Exception){
                JSONObject()
            }
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"

        }


    }

    //TorviNor AppId
    private var appId: String? = ""

    //TorviNor AppSecret
    private var appSecret: String? = ""

    /**
     * Set only by init; resource lookups and start do nothing useful while it is null.
     */
    private var context: Application? = null

    private var area = Astrolabe.AREA.CN
    private var compileType = Astrolabe.CompileType.RELEASE

    private var appVersion: String? = ""
    private var symbolId: String? = ""

    /**
     * Set only after Astrolabe.init succeeds in start, so later start calls are ignored.
     */
    private var isStart = false

    /**
     * Must run before initConfig and start, because both read resources or the library through
     * this Application.
     */
    override fun init(context: Application) {
        AstrolabeModule.context = context
    }


    /**
     * 配置相关参数
     * @param appVersion 游戏版本号
     * @param symbolId 符号表 id
     */
    fun initConfig(appVersion:String?,symbolId:String?) {
        // Keys missing from the app's string resources read as "", so area falls back to OS and
        // compileType falls back to RELEASE.
        AstrolabeModule.appVersion = appVersion
        AstrolabeModule.symbolId = symbolId
        this.appId = getAPMComboConfigValue("symbol_upload_plugin_appId")
        this.appSecret = getAPMComboConfigValue("symbol_upload_plugin_appSecret")
        // Only the exact value "cn" picks CN; for example "CN" or "us" gives OS.
        this.area = if (getAPMComboConfigValue("symbol_upload_plugin_area") == "cn") Astrolabe.AREA.CN else Astrolabe.AREA.OS
        this.compileType = if (getAPMComboConfigValue(
                "symbol_upload_plugin_env"
            ) == "debug"
        ) Astrolabe.CompileType.DEBUG else Astrolabe.CompileType.RELEASE

        // The device and channel go on Astrolabe right away, before start is called.
        Astrolabe.userDeviceId = SDKInfo.deviceId()
        Astrolabe.channel = SDKInfo.channelId.toString()
    }

    /**
     * 开始使用APM
     *
     * @param configStr 配置信息
     * @see APMPluginConfig
     */
    fun start(configStr: String?) {
        //是否开启，true，开启，false,关闭。
        if (isStart) {
            LogUtils.i("apm aleardy started!")
            return
        }
        // Without a context nothing runs and isStart stays false, so start can be called again
        // after init.
        context?.let {

            //初始化参数
            val params: Astrolabe.ConfigParams =
                Astrolabe.ConfigParams(
                    appId ?: "",
                    appSecret ?: "",
                    appVersion ?: "",
                    compileType ?: Astrolabe.CompileType.RELEASE,
                    area ?: Astrolabe.AREA.CN,
                    symbolId ?: ""
                )

            val builder = Astrolabe.Builder(params)

            //以下的插件支持多选
            //是否开启了崩溃插件，false，关闭。ture，开启
            val config: APMPluginConfig? = try {
                // A missing or malformed configStr gives a null config, so no plugins are added,
                // but Astrolabe is still initialised.
                GsonUtils.toBean(configStr, APMPluginConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Asking for a plugin adds nothing unless a listener has been registered with
            // AstrolabePluginManager and returns a plugin.
            if (config?.crash == true) {
                val crashPlugin = AstrolabePluginManager.buildCrashPlugin()
                crashPlugin?.let {
                    builder.addPlugin(it)
                }
            }

            //是否开启了游戏日志插件。false，关闭。ture，开启
            if (config?.gamelog == true) {
                val gameLogPlugin = AstrolabePluginManager.buildGameLogPlugin(it)
                gameLogPlugin?.let {
                    builder.addPlugin(it)
                }
            }

            //以下必选，初始化Astrolabe实例
            Astrolabe.init(it, builder)

            // Listeners start only after Astrolabe.init has taken the builder with their plugins.
            AstrolabePluginManager.start()
            isStart = true
            LogUtils.i("apm starting ... ")
        }
    }

    /**
     * 脚本日志自动上报
     * @param param json字符串
     */
    fun gamelogReport(param: String) {
        //解析上报参数
        val bean: GameLogReportParam? = try {
            GsonUtils.toBean(param, GameLogReportParam::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        bean?.let {
            // A priority of 0 counts as high priority, so 0 gives true and 1 gives false; null
            // strings become "".
            AstrolabePluginManager.gamelogReport(
                it.logType ?: "",
                it.stackTrace ?: "",
                it.title ?: "",
                it.priority == 0,
                Tools.jsonStrToMap(bean.dataJson).toMutableMap()
            )
        }
    }

    /**
     * java层传递错误信息
     */
    fun crashInJava(param: String) {
        // Throws on purpose on the calling thread with the given message, so the crash plugin can
        // capture a crash that starts on the Java side.
        throw RuntimeException(param)
    }

    /**
     * 设置userId
     */
    fun setUserId(data: String?){
        // A null id leaves the current Astrolabe.userId as it is.
        data?.let {
            Astrolabe.userId = it
        }
    }

    /**
     * 设置自定义数据
     */
    fun setCustomKey(key:String?,value: Any?){
        // A null value is sent as "", and any other value as its toString text.
        AstrolabePluginManager.setCustomData(key, value?.toString() ?: "")
    }

    /**
     * 删除本次session未上报的dump
     */
    fun deleteUnsentReports(){
        AstrolabePluginManager.deleteUnsentReports()
    }

    /**
     * 获取APM配置字符串
     */
    private fun getAPMComboConfigValue(key: String): String {
        // Any failure returns "", and callers treat "" as "not configured".
        var result: String = ""
        try {
            val context = context ?: return result
            val stringId: Int =
                context.resources.getIdentifier(key, "string", context.packageName.toString())
            // getIdentifier returns 0 when no string has that name, and getString(0) then throws,
            // so the catch returns "".
            result = context.resources.getString(stringId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun setLanguage(lang: String) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun onGameInit() {
    }

    /**
     * Overwrites any userId set earlier through setUserId.
     */
    override fun onGameEnter(userId: String, region: String) {
        Astrolabe.userId = userId
        Astrolabe.region = region
    }

    override fun onGameExit() {
    }
}
