/*
 * Builds a title-less dialog with a transparent window holding a two-button layout with a
 * localized notice and labels; each button closes the dialog, then reports its choice through
 * OnClick.
 */
package com.dalvivex.sdk.platform.common.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.S

/** Asks to confirm deleting a stored account: onClick gets 0 for cancel, 1 for delete. */
class TwoBottomBtnDialog(context: Context, private val onClick: OnClick) : Dialog(context) {

    interface OnClick {
        fun onClick(which: Int)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With a transparent window, only what the layout draws itself is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layout = TwoBottomBtnLayout(context, OSTools.getString(S.DELETE_ACCOUNT_NOTICE), OSTools.getString(S.CANCEL), OSTools.getString(S.DELETE_ENSURE))
        layout.setAction(object : TwoBottomBtnLayout.Action {
            override fun onLeftClick() {
                // The dialog is dismissed before the callback runs, so a handler that opens
                // another screen does so after this dialog is gone.
                dismiss()
                onClick.onClick(0)
            }

            override fun onRightClick() {
                dismiss()
                onClick.onClick(1)
            }
        })
        setContentView(layout)
    }
}
