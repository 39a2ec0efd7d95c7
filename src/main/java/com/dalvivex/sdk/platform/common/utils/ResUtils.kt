/*
 * Looks up a string resource by its name at run time, logging a warning and returning an empty
 * string when no resource of that name exists.
 */
package com.dalvivex.sdk.platform.common.utils

import android.content.Context
import android.content.res.Resources

import com.landaRen.support.utils.LogUtils

class ResUtils {
    companion object {
        fun getString(context: Context, resName: String): String {
            var string = ""
            try {
                string = context.getString(context.resources.getIdentifier(resName, "string", context.packageName))
            } catch (e: Resources.NotFoundException) {
                LogUtils.w("Resources Not Found " + resName, e)
            }
            return string
        }
    }
}
