/*
 * Plugin that installs xCrash handlers for Java and native crashes and routes each captured crash
 * to an upload task. A non-null context is required, and without one init returns before any
 * handler is installed. Otherwise init copies the report switch from the config, configures
 * xCrash, optionally schedules a scan for earlier dumps, then sets up crash tracking. When a crash
 * callback fires, the current page path is stored in the shared custom data. That custom data is
 * then serialized to JSON and handed to CrashHandler together with the log path. Its completion
 * block submits a CrashUploadTask to the shared executor only if reporting is enabled at that
 * moment.
 */
package com.landaren.astrolabe.crash_plugin

import android.content.Context
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.crash_plugin.logger.LoggerImpl
import com.landaren.astrolabe.crash_plugin.meta.CallerCustomData
import com.landaren.astrolabe.crash_plugin.task.CrashUploadTask
import com.landaren.astrolabe.crash_plugin.task.LocalDumpCheckTask
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import org.json.JSONObject
import xcrash.ICrashCallback
import xcrash.TombstoneManager
import xcrash.XCrash

class CrashPlugin(private val config: CrashConfig) : BasePlugin() {

    companion object {
        private const val TAG = "CrashPlugin"
        private const val PAGE_HISTORY = "PageHistory"
    }

    // 自定义collect
    private var customData = CallerCustomData()

    // 将上次或这次已触发的crash全部上报
    private var enableReport = false

    override fun getID(): Int = 1001

    override fun getNAME(): String = "CrashPlugin"

    override fun getVERSION(): String {
        return "1.2.0.4"
    }

    override fun init() {
        log.i(TAG, "init CrashPlugin start")
        val context = context ?: let {
            log.e(TAG, "init failed, context == null")
            return
        }

        val crashConfig: CrashConfig = config
        // The flag is also read at crash time, so a later enableReport call changes whether new
        // crashes are uploaded, while the historical scan below is decided once here.
        enableReport = crashConfig.enableReport
        // XCrash初始化
        initXCrash(context, crashConfig)

        // 拉起一次异步任务 寻找历史未上报的crash
        if (enableReport) {
            LocalDumpCheckTask.startLocalDumpCheckTask(
                this, crashConfig.uploadDelay
            )
        }

        // 初始化 Crash Track
        CrashTrackManager.instance.init(context)

        log.i(TAG, "init CrashPlugin finish")
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun destroy() {
    }

    /**
     * 立即检查并上报local dump文件
     */
    fun immediatelyUploadLocalDump() {
        // This passes a delay of 1 instead of the configured uploadDelay, and it runs whether or
        // not reporting is enabled.
        LocalDumpCheckTask.startLocalDumpCheckTask(this, 1L)
    }

    /**
     * 自定义业务数据
     */
    fun setCustomData(key: String?, value: String?) {
        customData.setCustomKey(key, value)
    }

    val crashConfig: CrashConfig get() = config
    fun getCustomData(): Map<String, String> = customData.getCustomKeys()

    /**
     * 删除本地未上报的crash文件
     */
    fun deleteUnsentReports() {
        // This removes the tombstones xCrash has written, so the local scan can no longer find
        // those dumps.
        TombstoneManager.clearAllTombstones()
    }

    fun enableReport(enableReport: Boolean) {
        this.enableReport = enableReport
    }

    private fun initXCrash(context: Context, crashConfig: CrashConfig) {
        val initParameters = XCrash.InitParameters()
        if (crashConfig.enableJavaCrashHandler) {
            initParameters.enableJavaCrashHandler()
        } else {
            initParameters.disableJavaCrashHandler()
        }

        if (crashConfig.enableNativeCrashHandler) {
            initParameters.enableNativeCrashHandler()
        } else {
            initParameters.disableNativeCrashHandler()
        }

        // ANR capture stays off whatever the config says; only the Java and native handlers are
        // configurable.
        initParameters.disableAnrCrashHandler()
        initParameters.setAppVersion(Params.App.appVersionName)
        initParameters.setLogDir(crashConfig.crashDir)
        initParameters.setLogger(LoggerImpl(com.landaren.astrolabe.log.log))
        initParameters.setJavaCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                // The page path is written before crashHappen so that it is part of the custom
                // data serialized there.
                setCustomData(PAGE_HISTORY, BaseUtils.getCurrentActivityPathInfo())
                crashHappen(CrashType.JAVA, logPath, emergency, crashConfig.crashCallBack)
            }
        })
        initParameters.setNativeCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                setCustomData(PAGE_HISTORY, BaseUtils.getCurrentActivityPathInfo())
                crashHappen(CrashType.NATIVE, logPath, emergency, crashConfig.crashCallBack)
            }
        })
        initParameters.setNativeDumpMap(false)
        initParameters.setNativeDumpNetwork(false)
        initParameters.setJavaDumpNetworkInfo(false)
        val ret: Int = XCrash.init(context, initParameters)
        // -2: 加载so失败, -3: native初始化失败
        when (ret) {
            -2 -> CrashTrackManager.instance.report("err_init_load_so_failed")
            -3 -> CrashTrackManager.instance.report("err_init_native_init_failed")
        }
    }

    private fun crashHappen(
        type: CrashType,
        logPath: String?,
        emergence: String?,
        outCallback: CrashCallback?
    ) {
        log.i(TAG, "crashHappen: type: ${type.name}, path: $logPath, emergency: $emergence")
        val crashHandler = CrashHandler()
        // org.json escapes '/' as '\/', so a value like "a/b" comes out as "a\/b"; the replace
        // turns it back before the string is passed on.
        val customKeys = JSONObject(getCustomData()).toString()
        crashHandler.crashHappen(logPath, customKeys.replace("\\/", "/")) {
            // enableReport is read when this block runs, not when the handler was installed.
            if (enableReport) {
                executor.submit(
                    CrashUploadTask(
                        this@CrashPlugin, logPath, emergence, type, false, outCallback
                    )
                )
            } else {
                log.i(TAG, "enableReport is false, skip crash upload")
            }
        }
    }
}
