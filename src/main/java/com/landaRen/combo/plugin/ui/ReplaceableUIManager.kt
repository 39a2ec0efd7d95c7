package com.landaren.combo.plugin.ui

import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's UI events by interface id. Each id has the SDK's default implementation and may have a
 * replacement (the game's, through module "ui"), which wins while it is registered.
 */
object ReplaceableUIManager {
    private val defaults = ConcurrentHashMap<String, AbstractComboUIEvent<*>>()
    private val replacements = ConcurrentHashMap<String, AbstractComboUIEvent<*>>()

    fun registerDefaultInterfaceImpl(event: AbstractComboUIEvent<*>) {
        defaults[event.interfaceId] = event
    }

    fun registerReplaceInterfaceImpl(event: AbstractComboUIEvent<*>) {
        replacements[event.interfaceId] = event
    }

    fun unregisterReplaceInterfaceImpl(interfaceId: String) {
        replacements.remove(interfaceId)
    }

    /** Throws when no implementation is registered under this id. */
    fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<*> {
        return replacements[interfaceId] ?: defaults[interfaceId]
            ?: throw IllegalStateException("no UI event registered for $interfaceId")
    }

    fun showUserInterface(interfaceId: String) {
        getInterfaceEvent(interfaceId).showUI()
    }

    fun closeUserInterface(interfaceId: String) {
        getInterfaceEvent(interfaceId).closeUI()
    }

    /** Shows a short message through the "Common.Toast" event. */
    fun showToast(message: String?) {
        getInterfaceEvent("Common.Toast").elementsManager().registerElement(
            ComboElementFactory.baseElement("Common.Toast.Notice", { _, _ -> }, message ?: "", true, null, 0L)
        )
        showUserInterface("Common.Toast")
    }
}
