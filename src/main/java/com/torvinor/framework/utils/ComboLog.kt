/*
 * Logcat wrapper in which every level writes under one tag. The tag starts as "combo" and init can
 * replace it. A null message is logged as empty text.
 */
package com.torvinor.framework.utils

import android.content.Context
import android.util.Log

/** The framework's logcat output under one tag (set by init). */
object ComboLog {
    private var tag = "combo"

    @JvmStatic
    fun init(context: Context, tag: String) {
        // The context is not used. Only the tag is kept, for all later calls.
        this.tag = tag
    }

    @JvmStatic
    @JvmOverloads
    fun v(msg: String?, t: Throwable? = null) {
        Log.v(tag, msg ?: "", t)
    }

    @JvmStatic
    @JvmOverloads
    fun d(msg: String?, t: Throwable? = null) {
        Log.d(tag, msg ?: "", t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(msg: String?, t: Throwable? = null) {
        Log.i(tag, msg ?: "", t)
    }

    @JvmStatic
    @JvmOverloads
    fun w(msg: String?, t: Throwable? = null) {
        Log.w(tag, msg ?: "", t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String?, t: Throwable? = null) {
        Log.e(tag, msg ?: "", t)
    }
}
