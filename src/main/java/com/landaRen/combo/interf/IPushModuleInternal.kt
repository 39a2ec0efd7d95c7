/*
 * Internal push contract adding alias setting to game lifecycle hooks.
 */
package com.landaren.combo.interf

interface IPushModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    fun setAliasType(alias: String)
}
