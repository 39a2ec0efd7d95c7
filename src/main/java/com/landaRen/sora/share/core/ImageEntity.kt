package com.landaren.sora.share.core

import android.content.Context
import java.io.File
import java.net.URL

/** An image to share: a local file path or a network URL. */
class ImageEntity private constructor(val path: String?, val url: String?) {

    /**
     * The image as a local file: a file image as it is, a network image downloaded into the
     * cache. Null when the file is missing or the download fails.
     */
    fun localFile(context: Context): File? {
        if (path != null) return File(path).takeIf { it.isFile }
        return try {
            val name = "share_" + Integer.toHexString(url.hashCode()) + "." + (url!!.substringAfterLast('/').substringAfterLast('.', "png").take(4))
            val file = File(context.cacheDir, name)
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The local file as a link the target apps may read (see Utils.getFileUrl), or its plain path
     * when useFileProvider is false.
     */
    fun getFileUrl(context: Context, useFileProvider: Boolean, packages: List<String>): String? {
        val file = localFile(context) ?: return null
        return if (useFileProvider) Utils.getFileUrlIgnoreVersion(context, file, packages)?.toString() else file.absolutePath
    }

    override fun toString(): String = path ?: url ?: ""

    companion object {
        @JvmStatic
        fun ofFile(path: String) = ImageEntity(path, null)

        @JvmStatic
        fun ofUrl(url: String) = ImageEntity(null, url)
    }
}
