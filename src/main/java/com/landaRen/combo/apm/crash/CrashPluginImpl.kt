/*
 * Builds and holds one crash-reporting plugin that captures Java and native crashes, has reporting
 * enabled and uses a CrashPluginCallback. It then forwards custom data, deletion of unsent reports
 * and start to that plugin. crashPlugin stays null until buildPlugin runs, so the other calls do
 * nothing before then. Each method first offers its numbered slot to runtimeDirector.
 */
package com.landaren.combo.apm.crash

import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.crash_plugin.CrashConfig
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.combo.module.apm.ICrashPluginListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object CrashPluginImpl : ICrashPluginListener {

    @JvmField
    var crashPlugin: CrashPlugin? = null

    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun buildPlugin(): BasePlugin {
        if (runtimeDirector?.isRedirect(0) == true) {
            return runtimeDirector?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as BasePlugin
        }
        // Each call builds a fresh plugin and replaces the stored one, so later forwarding reaches
        // only the most recent instance.
        crashPlugin = CrashPlugin(
            CrashConfig.Builder().apply {
                enableJavaCrashHandler = true
                enableNativeCrashHandler = true
                enableReport = true
                crashCallBack = CrashPluginCallback()
            }.build()
        )
        return crashPlugin!!
    }

    override fun setCustomData(key: String?, value: String?) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, *arrayOf(key, value))
            return
        }
        crashPlugin?.setCustomData(key, value)
    }

    override fun deleteUnsentReports() {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        crashPlugin?.deleteUnsentReports()
    }

    override fun start() {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        crashPlugin?.start()
    }
}
