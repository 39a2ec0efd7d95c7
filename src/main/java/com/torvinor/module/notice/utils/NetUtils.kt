/*
 * Reports whether the connectivity service has an active network; a null context or a missing
 * service counts as offline.
 */
package com.torvinor.module.notice.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /** Whether the device has a connected network. */
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetwork != null
    }
}
