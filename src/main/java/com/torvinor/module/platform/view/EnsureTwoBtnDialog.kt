/*
 * Wraps EnsureTwoBtnLayout in a dialog with no title and a transparent window background. The left
 * and right callbacks are handed straight to fields of the layout, and each setter replaces the
 * callback set before it.
 */
package com.torvinor.module.platform.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

/** A dialog with a notice and two buttons (EnsureTwoBtnLayout). */
class EnsureTwoBtnDialog(context: Context?, notice: String, leftBtn: String, rightBtn: String) : Dialog(context!!) {
    val layout = EnsureTwoBtnLayout(context!!, notice, leftBtn, rightBtn)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setLeftCallback(callback: () -> Unit) {
        layout.leftCallback = callback
    }

    fun setRightCallback(callback: () -> Unit) {
        layout.rightCallback = callback
    }
}
