package com.landaren.hoyolab.share.common.utils

import android.content.Context
import java.io.File

object Utils {
    /** A link to file that the HoYoLAB apps named by packages may read, or null. */
    fun getFileUrl(context: Context, file: File, packages: List<String>): String? =
        com.landaren.sora.share.core.Utils.getFileUrlIgnoreVersion(context, file, packages)?.toString()
}
