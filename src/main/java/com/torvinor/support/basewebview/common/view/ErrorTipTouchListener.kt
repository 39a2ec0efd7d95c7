package com.torvinor.support.basewebview.common.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Keeps touches on the error tip from reaching the page below it. */
class ErrorTipTouchListener(private val tipView: View) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = tipView.visibility == View.VISIBLE
}
