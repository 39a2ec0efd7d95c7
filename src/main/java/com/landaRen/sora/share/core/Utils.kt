package com.landaren.sora.share.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.io.File

object Utils {

    /** A string meta-data value of the app's manifest, or "" when absent. */
    @JvmStatic
    fun getMetaDataString(context: Context, key: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString() ?: ""
    }

    /**
     * A file link for the target apps, each granted read access. The manifest meta-data
     * ShareConstants.META_KEY_FILE_PROVIDER names the provider's authority; without it the plain
     * file uri is returned.
     */
    @JvmStatic
    fun getFileUrlIgnoreVersion(context: Context, file: File, packages: List<String>): Uri? {
        if (!file.exists()) return null
        val authority = getMetaDataString(context, ShareConstants.META_KEY_FILE_PROVIDER)
        if (authority.isEmpty()) return Uri.fromFile(file)
        val uri = Uri.Builder().scheme("content").authority(authority).appendPath(file.name).build()
        packages.forEach { context.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        return uri
    }
}
