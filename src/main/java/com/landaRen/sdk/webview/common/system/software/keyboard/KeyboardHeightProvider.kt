/*
 * Forwards keyboard changes seen by a GlobalLayoutListener on the activity's decor view to
 * whatever observer is set when each change arrives. Because forward reads observer on every call,
 * the observer may be set before or after start(); close() drops it and detaches the listener.
 */
package com.landaRen.sdk.webview.common.system.software.keyboard

import android.app.Activity

/** Reports keyboard changes of an activity's window to the observer set, from start() to close(). */
class KeyboardHeightProvider(private val activity: Activity) {
    private var observer: OnKeyboardChangedListener? = null
    private val forward = object : OnKeyboardChangedListener {
        override fun onChange(isShown: Boolean, keyboardHeight: Int, screenWidth: Int, screenHeight: Int) {
            observer?.onChange(isShown, keyboardHeight, screenWidth, screenHeight)
        }
    }
    /**
     * One instance, so close() removes exactly the listener that start() added.
     */
    private val layoutListener by lazy { GlobalLayoutListener(activity.window.decorView, forward) }

    fun setKeyboardHeightObserver(observer: OnKeyboardChangedListener?) {
        this.observer = observer
    }

    fun start() {
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun close() {
        observer = null
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
