/*
 * Wraps android.util.Log behind one switch for the whole process; getLog returns the same object.
 */
package com.landaren.astrolabe.log

import android.util.Log

/** Astrolabe's logger: silent until setEnable(true), except errors. */
object log {
    /**
     * Volatile, so a setEnable call on one thread is seen by logging on every other thread.
     */
    @Volatile
    private var enable = false

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun d(tag: String, msg: String) {
        if (enable) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (enable) Log.i(tag, msg)
    }

    fun w(tag: String, msg: String, t: Throwable? = null) {
        if (enable) Log.w(tag, msg, t)
    }

    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}

fun getLog(): log = log
