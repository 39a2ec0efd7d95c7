/*
 * Stand-in for Twitter Kit's TweetComposer (not on Maven Central): a send intent to the Twitter app
 * when it is installed, else the web intent page with text and link.
 */
package com.twitter.sdk.android.tweetcomposer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.net.URL

class TweetComposer {
    class Builder(private val context: Context) {
        private var text: String? = null
        private var url: URL? = null
        private var image: Uri? = null

        /**
         * Null and repeated values are taken here, while Twitter Kit's builder throws on either.
         */
        fun text(text: String?) = apply { this.text = text }
        fun url(url: URL?) = apply { this.url = url }
        fun image(image: Uri?) = apply { this.image = image }

        fun createIntent(): Intent {
            // Only the package is looked up here; Twitter Kit looks for an activity of the app
            // that takes ACTION_SEND.
            val installed = try {
                context.packageManager.getPackageInfo(TWITTER_PACKAGE, 0); true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            val full = listOfNotNull(text?.takeIf { it.isNotEmpty() }, url?.toString()).joinToString(" ")
            if (!installed) {
                val web = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text ?: "")
                    .appendQueryParameter("url", url?.toString() ?: "").build()
                return Intent(Intent.ACTION_VIEW, web)
            }
            val intent = Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE).putExtra(Intent.EXTRA_TEXT, full)
            if (image != null) {
                intent.type = "image/jpeg"
                intent.putExtra(Intent.EXTRA_STREAM, image)
            } else {
                intent.type = "text/plain"
            }
            return intent
        }
    }

    companion object {
        const val TWITTER_PACKAGE = "com.twitter.android"
    }
}
