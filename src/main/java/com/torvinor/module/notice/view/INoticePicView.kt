package com.torvinor.module.notice.view

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/** The content of a picture notice dialog, one per screen orientation. */
internal interface INoticePicView {
    fun init(
        url: String,
        uniwebview: String,
        id: Int,
        mode: Int,
        onLoadResult: (result: Boolean) -> Unit,
        closeListener: (result: Boolean) -> Unit
    )

    fun createContentView(): View?

    fun showSafeInsetHeight(height: Int)

    fun onTouchEvent(event: MotionEvent): Boolean

    /** True when the view consumes back. */
    fun onBackPressed(): Boolean

    fun imageView(): ImageView
}
