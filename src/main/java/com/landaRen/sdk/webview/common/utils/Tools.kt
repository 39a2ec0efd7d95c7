/*
 * Network helpers; getNetworkType maps the active network's transports to a short label.
 */
package com.landaRen.sdk.webview.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object Tools {
    /** "wifi", "mobile", "other" or "none" for the active network. */
    @JvmStatic
    fun getNetworkType(context: Context?): String {
        // A null context, a missing service or missing capabilities all give "none".
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        return when {
            // Wi-Fi is checked first, so a network with both transports reports "wifi".
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    }
}
