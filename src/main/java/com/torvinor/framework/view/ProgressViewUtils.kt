/*
 * Adds a spinner to an activity window's decor view and removes it again. The view is found by its
 * tag, so repeated show calls leave one spinner and hide removes it.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over a window while the SDK waits on the network.
 */
object ProgressViewUtils {
    private const val TAG = "combo_progress_view"

    /**
     * The view change runs on the UI thread. A null activity does nothing.
     */
    fun show(activity: Activity?) {
        activity?.runOnUiThread { show(activity.window) }
    }

    fun hide(activity: Activity?) {
        activity?.runOnUiThread { hide(activity.window) }
    }

    fun show(window: Window?) {
        val decor = window?.decorView as? ViewGroup ?: return
        // An existing spinner with this tag makes the call return, so at most one is added to each
        // window.
        if (decor.findViewWithTag<ProgressBar>(TAG) != null) return
        val bar = ProgressBar(decor.context).apply { tag = TAG }
        // The decor view is a FrameLayout, so these params center the spinner over the window
        // content.
        decor.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun hide(window: Window?) {
        val decor = window?.decorView as? ViewGroup ?: return
        // When no spinner is present, nothing happens.
        decor.findViewWithTag<ProgressBar>(TAG)?.let { decor.removeView(it) }
    }
}
