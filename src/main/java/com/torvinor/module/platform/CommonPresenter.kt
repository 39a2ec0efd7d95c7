package com.torvinor.module.platform

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.plugin.ui.IUILifecycle

/** The lifecycle of the SDK's own alert and confirm screens: they are kept on the UI stack. */
class CommonPresenter(private val interfaceId: String) : IUILifecycle {
    override fun onCreate() {
        LogUtils.d("$interfaceId created")
    }

    override fun onDestroy() {
        LogUtils.d("$interfaceId destroyed")
    }
}
