package com.landaren.sora.share.core

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.torvinor.openapi.ComboApplication

/**
 * Converts each image off the main thread; startCallback runs first and resultCallback gets the
 * converted images in order on the main thread (null when none could be converted).
 */
class MultiImagesTask<T>(
    private val converter: (ImageEntity) -> T?,
    private val startCallback: () -> Unit = {},
    private val resultCallback: (List<T>?) -> Unit
) {
    fun execute(images: List<ImageEntity>) {
        val main = Handler(Looper.getMainLooper())
        main.post(startCallback)
        Thread {
            val result = images.mapNotNull { runCatching { converter(it) }.getOrNull() }.takeIf { it.isNotEmpty() }
            main.post { resultCallback(result) }
        }.start()
    }
}

/** A task whose results are "file:" uris of the images' local files. */
fun MultiImagesTask(startCallback: () -> Unit, resultCallback: (List<String>?) -> Unit) =
    MultiImagesTask<String>({ entity ->
        entity.localFile(ComboApplication.getContext())?.let { Uri.fromFile(it).toString() }
    }, startCallback, resultCallback)
