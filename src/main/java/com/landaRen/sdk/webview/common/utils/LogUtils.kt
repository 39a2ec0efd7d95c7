package com.landaRen.sdk.webview.common.utils

import android.util.Log

/** Log lines of the game's web view API, under one tag. */
object LogUtils {
    private const val TAG = "combo-webview"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "")
    }

    @JvmStatic
    fun d(msg: String?, t: Throwable?) {
        Log.d(TAG, msg ?: "", t)
    }

    @JvmStatic
    fun i(msg: String?, t: Throwable?) {
        Log.i(TAG, msg ?: "", t)
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg ?: "")
    }
}
