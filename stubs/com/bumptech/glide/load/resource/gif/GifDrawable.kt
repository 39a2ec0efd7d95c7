/*
 * Stand-in for Glide's GifDrawable (see com.bumptech.glide.Glide): a still bitmap drawable that
 * keeps the loop count and running state it is given.
 */
package com.bumptech.glide.load.resource.gif

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable

class GifDrawable(res: Resources, bitmap: Bitmap) : BitmapDrawable(res, bitmap), Animatable {
    private var loopCount = LOOP_FOREVER
    private var running = false

    fun setLoopCount(count: Int) {
        loopCount = count
    }

    override fun start() {
        running = true
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running

    companion object {
        const val LOOP_FOREVER = -1
    }
}
