package com.landaRen.sdk.webview.common.system.software.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches a decor view's visible frame: when its hidden bottom part grows past a quarter of the
 * root height, the keyboard counts as shown. Reports each change once.
 */
class GlobalLayoutListener(private val decorView: View, private val listener: OnKeyboardChangedListener?) :
    ViewTreeObserver.OnGlobalLayoutListener {
    private var shown = false

    override fun onGlobalLayout() {
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val rootHeight = decorView.rootView.height
        val keyboardHeight = rootHeight - rect.bottom
        val isShown = rootHeight > 0 && keyboardHeight > rootHeight / 4
        if (isShown != shown) {
            shown = isShown
            listener?.onChange(isShown, if (isShown) keyboardHeight else 0, rect.width(), rootHeight)
        }
    }
}
