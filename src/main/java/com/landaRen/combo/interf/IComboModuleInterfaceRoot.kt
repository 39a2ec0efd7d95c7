package com.landaren.combo.interf

import android.app.Application

/**
 * Root of every combo module: ModulesManager creates each one by name and hands it the
 * application, environment and language.
 */
interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
