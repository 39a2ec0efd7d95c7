/*
 * Keeps at most one loading dialog per helper; both calls are posted to the UI thread, so a show
 * and a dismiss run there in the order they were called.
 */
package com.dalvivex.sdk.platform.common.utils

import android.app.Activity
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dialog.ProgressDialog

/** Shows and hides a loading dialog over a screen, on the main thread. */
class DialogHelper(private val activity: Activity) {
    private var dialog: ProgressDialog? = null

    fun showDialog() {
        activity.runOnUiThread {
            // A second show while a dialog exists does nothing, and a finishing activity gets no
            // dialog.
            if (dialog == null && !activity.isFinishing) {
                dialog = ProgressDialog(activity).also {
                    it.setLoadingText(OSTools.getString("loading"))
                    it.show()
                }
            }
        }
    }

    fun dismissDialog() {
        activity.runOnUiThread {
            try {
                dialog?.takeIf { it.isShowing }?.dismiss()
            } catch (e: Exception) {
                LogUtils.w(e)
            }
            // Cleared even when dismiss throws, so the next showDialog builds a fresh dialog.
            dialog = null
        }
    }
}
