/*
 * Base for the "Common.Loading" UI event, whose lifecycle presenter is an
 * AutoLoginNoticePresenter. Callers reach it through the companion, which can start verification
 * after a delay.
 */
package com.dalvivex.sdk.platform.coordinator

import android.os.Handler
import android.os.Looper
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.module.login.AutoLoginNoticePresenter

abstract class CommonLoadingUIEvent: AbstractComboUIEvent<AutoLoginNoticePresenter> ("Common.Loading") {

    /**
     * Created and given onCreate once per event instance, on first access.
     */
    override val lifecyclePresenter: AutoLoginNoticePresenter by lazy { AutoLoginNoticePresenter().apply { onCreate() } }

    companion object {
        val presenter: AutoLoginNoticePresenter
            get () {
                val uiEvent = ReplaceableUIManager.getInterfaceEvent("Common.Loading")
                // If the registered event is another type, each access builds and creates a new
                // presenter, so no state carries over between calls.
                if (uiEvent !is CommonLoadingUIEvent) {
                    return AutoLoginNoticePresenter().apply { onCreate() }
                }
                return uiEvent.lifecyclePresenter
            }

        fun startVerify () {
            // Runs on the main thread after 500 ms. The presenter is fetched when the task runs,
            // not when it is posted.
            Handler(Looper.getMainLooper()).postDelayed({
                presenter.startVerify()
            }, 500)
        }
    }
}
