package com.landaren.combo.apm.gamelog

import android.app.Application
import com.landaren.combo.base.NoCallDispatcher
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager

/**
 * Module "apm-gamelog": offers the game-log plugin to module "apm", which adds it when started with
 * {"gamelog":true}.
 */
object APMGameLogModule : IComboModuleInterfaceRoot {

    override fun init(context: Application) {
        AstrolabePluginManager.registerGameLogPluginListener(GameLogPluginImpl)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    /** The plugin is driven through module "apm"; this module answers no call of its own. */
    object Dispatcher : NoCallDispatcher()
}
