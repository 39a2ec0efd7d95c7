package com.landaRen.sdk.webview.module.preload

import android.app.Activity
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaren.combo.common.ComboResponseCallback

/** Preload settings from the console: whether preload is on and the base page to preload. */
class SwConfigEntity {
    var enable: Boolean = false
    var url: String = ""
}

/**
 * Stores the fetched settings (or, on failure, takes the last stored ones) and, when preload is
 * on, loads the base page in the hidden preload web view.
 */
class LoadCallback(private val activity: Activity) : ComboResponseCallback<SwConfigEntity>() {
    override fun onSuccess(response: SwConfigEntity?) {
        PreloadManager.setConfig(response?.enable ?: false, response?.url ?: "", activity)
        startBasePreload()
    }

    override fun onFailure(errCode: Int, t: Throwable?) {
        LogUtils.d("preload config failed:$errCode", t)
        PreloadManager.loadConfig(activity)
        startBasePreload()
    }

    private fun startBasePreload() {
        if (!PreloadManager.preloadEnabled) return
        MiHoYoWebview.init(activity, PRELOAD_NAME)
        MiHoYoWebview.load(PRELOAD_NAME, PreloadManager.getPreloadUrl())
    }

    companion object {
        const val PRELOAD_NAME = "preload_webview_name"
    }
}
