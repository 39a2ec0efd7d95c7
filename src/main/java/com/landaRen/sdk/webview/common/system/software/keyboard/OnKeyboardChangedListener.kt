package com.landaRen.sdk.webview.common.system.software.keyboard

/** Told when the soft keyboard opens or closes; keyboardHeight is in pixels. */
interface OnKeyboardChangedListener {
    fun onChange(isShown: Boolean, keyboardHeight: Int, screenWidth: Int, screenHeight: Int)
}
