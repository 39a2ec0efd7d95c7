/*
 * Stand-in for the Glide image loader (AAR-only): Glide.with(context).load(url).into(target) reads
 * the url (http(s), file or asset path) on a worker thread, decodes it to a BitmapDrawable and hands
 * it to the target on the main thread. No cache, no transformations.
 */
package com.bumptech.glide

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.request.target.SimpleTarget
import java.io.InputStream
import java.net.URL
import kotlin.concurrent.thread

class Glide {
    companion object {
        @JvmStatic
        fun with(context: Context): RequestManager = RequestManager(context.applicationContext ?: context)
    }
}

class RequestManager(private val context: Context) {
    fun load(url: String?): RequestBuilder = RequestBuilder(context, url)
}

class RequestBuilder(private val context: Context, private val url: String?) {
    fun into(target: SimpleTarget<Drawable>) {
        val main = Handler(Looper.getMainLooper())
        thread(name = "glide-stand-in") {
            val drawable = try {
                open()?.use { BitmapFactory.decodeStream(it) }?.let { BitmapDrawable(context.resources, it) }
            } catch (e: Exception) {
                null
            }
            main.post {
                if (drawable != null) target.onResourceReady(drawable, null) else target.onLoadFailed(null)
            }
        }
    }

    private fun open(): InputStream? {
        val u = url ?: return null
        return when {
            u.startsWith("http://") || u.startsWith("https://") || u.startsWith("file:") -> URL(u).openStream()
            else -> context.assets.open(u)
        }
    }
}
