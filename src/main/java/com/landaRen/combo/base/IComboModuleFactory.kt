package com.landaren.combo.base

/**
 * Names the modules and their dispatchers: module name -> class name.
 */
interface IComboModuleFactory {
    fun loadComboModules(): HashMap<String, String>

    fun loadDispatchers(): HashMap<String, String>
}
