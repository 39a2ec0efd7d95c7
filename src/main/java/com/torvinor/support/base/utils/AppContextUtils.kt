package com.torvinor.support.base.utils

import android.content.Context

/** Holds the application context that the support layer reads. */
object AppContextUtils {
    lateinit var appContext: Context
}
