/*
 * Builds one process-wide monitor from a Builder's config, mode and plugin set, then drives the
 * plugin lifecycle. The companion init stores the instance and fills the device, utility and
 * Params singletons. It then sets up and initialises every plugin, starts them all, and traces
 * startup only in the main process. All plugins share one ReportEventDispatch for delivering
 * events. The companion's mutable user, region and channel strings are read each time an event is
 * built, so later changes appear in later reports.
 */
package com.landaren.astrolabe.core

import android.app.Application
import android.content.Context
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.IEventDispatch
import com.landaren.astrolabe.core.event.ReportEventDispatch
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.core.startup.StartUpTrace
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.isMainProcess

class Astrolabe private constructor(
    private val plugins: Set<BasePlugin>,
    val params: ConfigParams,
    var mode: Mode
) {

    companion object {
        @Volatile
        private var instance: Astrolabe? = null

        var userDeviceId = ""
        var userId = ""
        var region = ""
        var channel = ""

        val sdkVersion by lazy {
            try {
                "1.2.0.4"
            } catch (e: Exception) {
                e.printStackTrace()
                "UnKnow"
            }
        }

        fun init(app: Application, builder: Builder) {
            // A second call returns here, so its builder, plugins and app are ignored.
            if (instance != null) return

            // Stored before the lifecycle calls, so getAPM already returns this instance while
            // plugins are initialising.
            instance = builder.build()
            instance?.apply {
                utilsInit(app)
                init(app)
                start()
                traceStartUp(app)
            }
        }

        fun getAPM(): Astrolabe? {
            return instance
        }

        fun isInit(): Boolean {
            return instance != null
        }
    }

    init {
        // Only non-release modes switch logging on; release leaves it as the log object has it.
        if (mode != Mode.RELEASE) {
            log.setEnable(true)
        }
    }

    private val dispatch: IEventDispatch = ReportEventDispatch()

    private fun traceStartUp(application: Application) {
        if (application.isMainProcess()) {
            StartUpTrace.traceStartUp()
        }
    }

    private fun utilsInit(application: Application) {
        Device.init(application)
        BaseUtils.init(application)
        Params.init(application, params)
    }

    private fun init(application: Application) {
        // Each plugin gets setUp, with the shared dispatcher, and init before the next one does;
        // start runs only after all have finished.
        plugins.forEach { plugin ->
            plugin.setUp(application, dispatch)
            plugin.init()
        }
    }

    private fun start() {
        plugins.forEach { plugin ->
            plugin.start()
        }
    }

    private fun stop() {
        plugins.forEach { plugin ->
            plugin.stop()
        }
    }

    private fun destroy() {
        plugins.forEach { plugin ->
            plugin.destroy()
        }
    }

    fun <T : BasePlugin> getPlugin(clz: java.lang.Class<T>): T? {
        // Returns the first match in insertion order, since Builder uses a linked set. Asking for
        // a supertype yields the earliest added subclass, and the cast holds because isInstance
        // passed.
        plugins.forEach { plugin ->
            if (clz.isInstance(plugin)) {
                return plugin as T
            }
        }

        return null
    }

    class ConfigParams(
        val appId: String,
        val appSecret: String,
        val appVersion: String = "",
        val compileType: CompileType,
        val area: AREA = AREA.CN,
        val symbolId: String = ""
    )

    enum class CompileType(val value: String) {
        DEBUG("debug"), RELEASE("release");
    }

    enum class AREA(val value: String) {
        CN("cn"), OS("os");
    }

    class Builder(val params: ConfigParams) {
        private var mode = Mode.RELEASE

        /**
         * A set, so adding an equal plugin twice keeps one entry.
         */
        private val plugins = mutableSetOf<BasePlugin>()

        fun mode(mode: Mode) {
            this.mode = mode
        }

        fun addPlugin(plugin: BasePlugin) {
            plugins.add(plugin)
        }

        fun build(): Astrolabe {
            return Astrolabe(
                plugins, params, mode
            )
        }

    }
}
