package com.landaren.combo.plugin.ui

import java.util.concurrent.ConcurrentHashMap

/** Holds the elements (texts, buttons, inputs) of one UI event. */
interface IElementsManager {
    fun registerElement(element: ComboElement)
    fun getElement(elementId: String): ComboElement
    fun elements(): List<ComboElement>
}

/** Elements by id, in registration order; registering an id again replaces it. */
open class DefaultElementsManager(val interfaceId: String) : IElementsManager {
    private val elements = LinkedHashMap<String, ComboElement>()

    @Synchronized
    override fun registerElement(element: ComboElement) {
        if (!element.id.startsWith(interfaceId)) {
            throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
        }
        elements[element.id] = element
    }

    @Synchronized
    override fun getElement(elementId: String): ComboElement {
        return elements[elementId] ?: throw RuntimeException("cannot found element $elementId in $interfaceId")
    }

    @Synchronized
    override fun elements(): List<ComboElement> = elements.values.toList()
}
