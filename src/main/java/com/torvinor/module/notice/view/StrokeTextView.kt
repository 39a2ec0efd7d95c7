/*
 * Draws text with an outline: each draw paints the text stroked in strokeColor, then again filled
 * in the text colour on top.
 */
package com.torvinor.module.notice.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.widget.TextView

/** Text drawn with an outline of strokeColor under the text colour. */
internal class StrokeTextView(context: Context) : TextView(context) {
    private var strokeColor = 0
    private var strokeWidth = 0f

    override fun onDraw(canvas: Canvas) {
        // With strokeWidth 0 only the plain pass runs. The text colour is saved because
        // setTextColor swaps the paint colour for the stroke pass and must be restored for the
        // fill.
        if (strokeWidth > 0) {
            val textColor = currentTextColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(textColor)
        }
        super.onDraw(canvas)
    }

    companion object {
        /** sizeSp in sp, strokeWidth in pixels. */
        fun create(context: Context, sizeSp: Int, textColor: Int, text: String?, strokeColor: Int, strokeWidth: Int): StrokeTextView {
            return StrokeTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
                setTextColor(textColor)
                this.text = text
                this.strokeColor = strokeColor
                this.strokeWidth = strokeWidth.toFloat()
            }
        }
    }
}
