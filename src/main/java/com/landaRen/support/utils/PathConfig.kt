/*
 * Finds the app's external files directory, or the internal one when there is none, and builds
 * font directory and file paths under it.
 */
package com.landaRen.support.utils

import android.content.Context
import java.io.File

//获取字体下载路径
private fun getFontDownloadPath(context: Context): String {
    return if (context.getExternalFilesDir("") == null) {
        context.filesDir.absolutePath
    } else {
        context.getExternalFilesDir("")!!.absolutePath
    }
}

//返回字体存储父路径，
fun getFontParentPath(context: Context): String {
    val parent = File(getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font" + "/")
    if (!parent.exists()) {
        parent.mkdirs()
    }
    // The path ends with a separator, so a font file name can be appended directly.
    return parent.absolutePath + File.separator
}

@Suppress("unused")
fun getFontEntirePath(context: Context, lang: String): String {
    return getFontParentPath(context) + FontNameUtils.languageToFontName(lang)
}
