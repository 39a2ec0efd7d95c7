package com.torvinor.module.ua.utils

import com.landaren.combo.plugin.ui.IElementsManager

object UPTools {
    /** True when any of the elements is visible, so the view that holds them is built. */
    fun checkElementVisibility(elementsManager: IElementsManager, vararg ids: String): Boolean =
        ids.any { elementsManager.getElement(it).visible }
}
