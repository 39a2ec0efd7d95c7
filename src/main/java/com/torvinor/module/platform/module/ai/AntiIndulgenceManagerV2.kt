package com.torvinor.module.platform.module.ai

import android.os.SystemClock
import com.landaRen.support.utils.LogUtils

/**
 * Counts the play time of the role in game: it runs from enter-game (start), pauses while the app
 * is in the background (stop) and resumes in the foreground (restart) when it had started.
 */
class AntiIndulgenceManagerV2 private constructor() {
    private var started = false
    private var runningSince = 0L

    /** Play time of this session, in milliseconds. */
    var playedMillis = 0L
        @Synchronized get() = if (runningSince > 0L) field + SystemClock.elapsedRealtime() - runningSince else field
        private set

    @Synchronized
    fun init() {
        started = false
        runningSince = 0L
        playedMillis = 0L
    }

    @Synchronized
    fun start() {
        stop()
        started = true
        runningSince = SystemClock.elapsedRealtime()
        LogUtils.d("anti-indulgence timing started")
    }

    @Synchronized
    fun stop() {
        val since = runningSince
        runningSince = 0L
        if (since > 0L) playedMillis += SystemClock.elapsedRealtime() - since
    }

    @Synchronized
    fun restart() {
        if (started && runningSince == 0L) runningSince = SystemClock.elapsedRealtime()
    }

    companion object {
        private val instance = AntiIndulgenceManagerV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
