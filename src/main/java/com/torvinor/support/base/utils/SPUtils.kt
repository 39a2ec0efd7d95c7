/*
 * Lazily creates one shared instance over the app context's "combo_support_sp" file and reads and
 * writes Long values in it.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.content.SharedPreferences

/** Key-value store of the support layer in its own private preferences file. */
class SPUtils private constructor(private val sp: SharedPreferences) {

    fun getLong(key: String, default: Long): Long = sp.getLong(key, default)

    /**
     * apply() returns before the disk write, but reads in this process see the new value at once.
     */
    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    companion object {
        private var instance: SPUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SPUtils = instance
            ?: SPUtils(context.applicationContext.getSharedPreferences("combo_support_sp", Context.MODE_PRIVATE)).also { instance = it }
    }
}
