package com.torvinor.module.ua.view

import android.content.Context
import android.view.View
import android.widget.ScrollView

/** A ScrollView no taller than maxHeight; taller content scrolls. */
class MaxHeightScrollView(context: Context, private val maxHeight: Int) : ScrollView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
    }
}
