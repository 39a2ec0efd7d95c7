package com.landaren.combo.apm.crash

import android.app.Application
import com.landaren.combo.base.NoCallDispatcher
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager

/**
 * Module "apm-crash": offers the crash plugin to module "apm", which adds it when started with
 * {"crash":true}.
 */
object APMCrashPluginModule : IComboModuleInterfaceRoot {

    override fun init(context: Application) {
        AstrolabePluginManager.registerCrashPluginListener(CrashPluginImpl)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    /** The plugin is driven through module "apm"; this module answers no call of its own. */
    object Dispatcher : NoCallDispatcher()
}
