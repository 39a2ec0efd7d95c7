package com.torvinor.framework.utils

import android.content.Context
import com.landaren.combo.BuildConfig

object FrameworkTools {

    /** The number in value, or defaultValue when it holds none. */
    fun stringToIntSafely(value: String?, defaultValue: Int): Int = value?.trim()?.toIntOrNull() ?: defaultValue

    /** The SDK's version, or defaultValue when none is built in. */
    fun getSdkVersion(context: Context?, defaultValue: String): String =
        BuildConfig.COMBO_VERSION.ifEmpty { defaultValue }
}
