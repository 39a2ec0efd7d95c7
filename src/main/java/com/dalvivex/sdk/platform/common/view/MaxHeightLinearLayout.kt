/*
 * Caps the height spec the parent offers, so the children are measured within maxHeight.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/** A LinearLayout never taller than maxHeight (px). */
class MaxHeightLinearLayout(context: Context, private val maxHeight: Int) : LinearLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = View.MeasureSpec.getSize(heightMeasureSpec)
        val mode = View.MeasureSpec.getMode(heightMeasureSpec)
        // Example with maxHeight 600: EXACTLY 800 becomes AT_MOST 600, AT_MOST 400 passes
        // unchanged, and UNSPECIFIED becomes AT_MOST 600.
        val limited = if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        } else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, limited)
    }
}
