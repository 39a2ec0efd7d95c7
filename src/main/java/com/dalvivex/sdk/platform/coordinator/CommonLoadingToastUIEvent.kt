/*
 * Base for the "Common.LoadingToast" UI event, which has no lifecycle presenter. prepareUI
 * registers a single notice element on that event.
 */
package com.dalvivex.sdk.platform.coordinator

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.utils.OSTools

abstract class CommonLoadingToastUIEvent : AbstractComboUIEvent<IUILifecycle>("Common.LoadingToast") {
    override val lifecyclePresenter: IUILifecycle
        get() = IUILifecycle.NONE

    companion object {
        /**
         * The notice text comes from OSTools.getString("loading"). It is looked up anew each time
         * this runs.
         */
        fun prepareUI() {
            ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast").let { uiEvent ->
                ComboElementFactory.baseElement("Common.LoadingToast.Notice", CommonLoadingToastNotice, OSTools.getString("loading"), true, null)
                    .let {
                        uiEvent.elementsManager().registerElement(it)
                    }
            }
        }
    }
}
