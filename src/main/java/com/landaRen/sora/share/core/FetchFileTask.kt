package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Turns an image into a local file off the main thread and hands the result to block on the main
 * thread: a link from Utils (useFileProvider, Android N and above) or the file path; null when the
 * image can't be had or stays over maxSize.
 */
class FetchFileTask(
    private val context: Context,
    private val packages: ArrayList<String>,
    private val maxSize: Long = Long.MAX_VALUE,
    private val shouldCompress: Boolean = false,
    private val useFileProvider: Boolean = true,
    private val block: (String?) -> Unit
) {
    fun execute(image: ImageEntity) {
        Thread {
            val result = try {
                fetch(image)
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { block(result) }
        }.start()
    }

    private fun fetch(image: ImageEntity): String? {
        var file = image.localFile(context) ?: return null
        if (file.length() > maxSize) {
            if (!shouldCompress) return null
            file = compress(file) ?: return null
        }
        return if (useFileProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Utils.getFileUrlIgnoreVersion(context, file, packages)?.toString()
        } else {
            file.absolutePath
        }
    }

    /** Re-encodes as JPEG at falling quality until the file fits maxSize. */
    private fun compress(file: File): File? {
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
        val out = File(context.cacheDir, "compressed_" + file.nameWithoutExtension + ".jpg")
        var quality = 90
        while (quality > 0) {
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            if (out.length() <= maxSize) return out
            quality -= 20
        }
        return null
    }
}
