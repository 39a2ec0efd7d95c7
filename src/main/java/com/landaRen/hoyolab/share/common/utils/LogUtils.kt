package com.landaren.hoyolab.share.common.utils

import android.util.Log

/** Debug logs of the HoYoLAB share, written only after init(true). */
object LogUtils {
    private const val TAG = "HoYoLabShare"
    private var debug = false

    fun init(isDebug: Boolean) {
        debug = isDebug
    }

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        if (debug) Log.d(tag, msg)
    }
}
