/*
 * Counts Choreographer frames between startTimer and closeTimer and reports the average rate to
 * WebViewTracker. The start, the close and every frame callback use the calling thread's
 * Choreographer, so all of them belong on one Looper thread.
 */
package com.torvinor.support.basewebview.track

import android.view.Choreographer
import android.webkit.WebView

/** Counts the frames drawn while a web view shows and reports the frame rate when closed. */
class FPSTimer(private val webView: WebView?, private val id: String, private val type: Int) : Choreographer.FrameCallback {
    private var frames = 0
    private var startNanos = 0L
    private var running = false

    fun startTimer() {
        if (running) return
        running = true
        frames = 0
        startNanos = System.nanoTime()
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun closeTimer() {
        if (!running) return
        running = false
        Choreographer.getInstance().removeFrameCallback(this)
        // For example, 150 frames in 2.5 s reports 60. Nothing is reported when there is no web
        // view.
        val seconds = (System.nanoTime() - startNanos) / 1e9
        if (seconds > 0 && webView != null) {
            WebViewTracker.fps((frames / seconds).toInt(), id, type)
        }
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (!running) return
        // Choreographer callbacks fire once, so each frame posts the callback again.
        frames++
        Choreographer.getInstance().postFrameCallback(this)
    }
}
