package com.dalvivex.sdk.platform.common.utils

import java.util.Locale

/** The device's country, as the order API takes it (ISO 3166 alpha-3), or null when unknown. */
object CountryUtils {
    @JvmStatic
    fun getCountry(): String? = try {
        Locale.getDefault().isO3Country.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }
}
