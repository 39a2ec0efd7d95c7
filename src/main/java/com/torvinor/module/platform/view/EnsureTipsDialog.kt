/*
 * Builds a small notice dialog in code. EnsureTipsLayout stacks a hidden close text, a centred
 * notice and a confirming button vertically on white. EnsureTipsDialog puts that layout into a
 * dialog with no title and a transparent window background, so only the white layout shows.
 * Callers reach the two buttons only through the dialog's setters, and setCloseable switches the
 * close text on or off after construction.
 */
package com.torvinor.module.platform.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.Text

/** A notice with one confirming button and a close button that shows only when closeable. */
class EnsureTipsLayout(context: Context, notice: String?, ensureText: String?) : LinearLayout(context) {
    val closeButton = TextView(context)
    val ensureButton = MainStyleButton(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        // Sizes are in design units that ScreenUtils turns into pixels, so every padding, text
        // size and width below scales with the screen.
        val px = { design: Int -> ScreenUtils.getDesignPx(context, design) }
        setPadding(px(40), px(20), px(40), px(40))
        closeButton.text = "\u00D7"
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(40).toFloat())
        // Hidden until setCloseable(true); GONE rather than INVISIBLE, so it takes no space above
        // the notice.
        closeButton.visibility = View.GONE
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        val noticeView = TextView(context)
        noticeView.gravity = Gravity.CENTER
        noticeView.text = notice
        noticeView.setTextColor(0xFF333333.toInt())
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(Text.SIZE_30).toFloat())
        addView(noticeView, LayoutParams(px(500), LayoutParams.WRAP_CONTENT))
        ensureButton.text = ensureText
        addView(ensureButton, LayoutParams(px(230), px(70)).apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = px(40) })
    }
}

/** A dialog around EnsureTipsLayout. */
class EnsureTipsDialog(context: Context?, notice: String?, ensureText: String?) : Dialog(context!!) {
    /**
     * Callers must pass a non-null context, because both !! throw on null before the layout
     * exists.
     */
    val layout = EnsureTipsLayout(context!!, notice, ensureText)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Each setter replaces the earlier listener, and nothing here dismisses the dialog on click.
     */
    fun setEnsureListener(listener: View.OnClickListener) = layout.ensureButton.setOnClickListener(listener)

    fun setCloseListener(listener: View.OnClickListener) = layout.closeButton.setOnClickListener(listener)

    fun setCloseable(closeable: Boolean) {
        layout.closeButton.visibility = if (closeable) View.VISIBLE else View.GONE
    }
}
