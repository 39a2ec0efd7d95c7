/*
 * Builds a vertical column, centred horizontally, with a title from the string table followed by
 * each option row stretched to full width and spaced apart, all sized through getPx.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torvinor.support.base.view.WordWrapTextView
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.constants.S

/**
 * The "more" login page: a title and one row per login option given (guest, Google, ...).
 */
class MoreLoginLayout(context: Context, backable: Boolean, loginLayouts: List<MultipleLoginLayout>) :
    SimpleLayout(context, backable, ViewGroup.LayoutParams.WRAP_CONTENT, loginLayouts) {

    // exts are the option rows (the constructor's loginLayouts).
    override fun getContentView(vararg exts: Any?): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Padding is 40 on the sides, 30 at the top and 40 at the bottom, each passed through
            // getPx first.
            setPadding(getPx(40), getPx(30), getPx(40), getPx(40))
        }
        layout.addView(WordWrapTextView(context).apply {
            text = OSTools.getString(S.MORE)
            // The size is taken as raw pixels, so getPx(30) is used as it is and not scaled again
            // as sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(30).toFloat())
            gravity = Gravity.CENTER
        })
        // Entries that are not Views, including nulls, are skipped by the safe cast and add
        // nothing.
        exts.forEach { row ->
            (row as? View)?.let {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row fills the width and wraps
                // its height, with 20 above it.
                layout.addView(it, LinearLayout.LayoutParams(-1, -2).apply { topMargin = getPx(20) })
            }
        }
        return layout
    }
}
