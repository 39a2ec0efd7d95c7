/*
 * Shares text, one image or a link to Twitter by building a TweetComposer intent and starting it
 * through startTwitter. The composer gives back no result here. Instead, fakeCallback registers
 * this object as a lifecycle observer and turns a pause followed by a resume of the calling
 * activity into a success, with mShareStart and mActivityPaused holding that state between calls.
 * init must run before share, because it configures the Twitter SDK. The image branches first
 * convert data.img to a file through FetchFileTask and continue in its callback.
 */
package com.landaren.sora.share.twitter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.Utils
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import java.io.File
import java.net.MalformedURLException
import java.net.URL

class TwitterPlatform : Platform, LifecycleObserver {
    override fun init(context: Context) {
        // Key and secret are read through Utils.getMetaDataString under the names TwitterKey and
        // TwitterSecret.
        val key = Utils.getMetaDataString(context, "TwitterKey")
        val secret = Utils.getMetaDataString(context, "TwitterSecret")
        // Debug logging and debug mode are both switched on in this config.
        val config = TwitterConfig.Builder(context)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(key, secret)).debug(true).build()
        Twitter.initialize(config)
    }

    fun startTwitter(activity: Activity, builder: TweetComposer.Builder) {
        // An intent whose action is not SEND is started as built, without an explicit component.
        val intent = builder.createIntent()
        // Send intents go straight to the Twitter composer
        if ("android.intent.action.SEND" == intent.action) {
            intent.setClassName("com.twitter.android", "com.twitter.composer.ComposerActivity")
        }
        activity.startActivity(intent)
    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {
            "1" -> {
                val builder = TweetComposer.Builder(activity)
                    .text(data.content)
                startTwitter(activity, builder)
                // Called right after the start, so the pause caused by the composer is the one
                // that gets counted.
                fakeCallback(activity)
            }
            "2" -> {
                val images = data.img ?: run {
                    ShareManager.dispatchShareFailure(-2, "图片加载失败")
                    return
                }
                // The numeric argument is 1024 * 1024 * 3 = 3,145,728, with compression requested.
                // The block gets a path string, or null.
                FetchFileTask(
                    activity,
                    arrayListOf("com.twitter.android"),
                    1024 * 1024 * 3L,
                    shouldCompress = true,
                    block = {
                        if (it.isNullOrEmpty()) {
                            ShareManager.dispatchShareFailure(-2, "图片加载失败")
                            return@FetchFileTask
                        }
                        var uri = Uri.parse(it)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !it.isNullOrEmpty()) {
                            val file = File(it)
                            uri = Utils.getFileUrlIgnoreVersion(
                                activity, file, arrayListOf("com.twitter.android")
                            )
                        }
                        if (uri == null) {
                            ShareManager.dispatchShareFailure(
                                -2, "image convert to file failure"
                            )
                            return@FetchFileTask
                        }
                        val builder = TweetComposer.Builder(activity)
                            .image(uri)
                        if (!TextUtils.isEmpty(data.content)) {
                            builder.text(data.content)
                        }
                        startTwitter(activity, builder)
                        fakeCallback(activity)
                    }
                ).execute(images)
            }
            "3" -> {
                // With an image, the link is checked only after the file is ready, so an image
                // failure is reported first. Without an image, the link is checked at once.
                val image = data.img
                if (image != null) {
                    FetchFileTask(
                        activity,
                        arrayListOf("com.twitter.android"),
                        1024 * 1024 * 3L,
                        shouldCompress = true,
                        block = {
                            if (it.isNullOrEmpty()) {
                                ShareManager.dispatchShareFailure(
                                    -2,
                                    "Cannot get url for image. $image"
                                )
                                return@FetchFileTask
                            }
                            val link = linkOrFailure(data) ?: return@FetchFileTask
                            val builder = TweetComposer.Builder(activity)
                                .image(Uri.parse(it))
                                .text(data.content)
                                .url(link)
                            startTwitter(activity, builder)
                            fakeCallback(activity)
                        }
                    ).execute(image)
                } else {
                    // The elvis return leaves share after linkOrFailure has already dispatched the
                    // failure.
                    val link = linkOrFailure(data) ?: return
                    val builder = TweetComposer.Builder(activity)
                        .text(data.content).url(link)
                    startTwitter(activity, builder)
                    fakeCallback(activity)
                }
            }
            "5" -> {
                // Degrades to a single-image share. Only the content and the first image are
                // passed on, so the title and link are dropped. Null or empty images give img
                // null, which the "2" branch reports as a failure.
                if (data.autoDegrade) {
                    share(
                        activity,
                        "2",
                        ShareData(
                            content = data.content,
                            img = data.images?.firstOrNull()
                        )
                    )
                } else {
                    ShareManager.dispatchUnSupport(
                        shareType,
                        "Twitter don't support multi-picture!"
                    )
                }
            }
            else -> ShareManager.dispatchUnSupport(shareType, "twitter do not support this type")
        }
    }

    /** The share's link as a URL; a missing or malformed one is reported as a share failure. */
    private fun linkOrFailure(data: ShareData): URL? = try {
        // A string with no protocol part throws MalformedURLException here and goes to the catch.
        URL(data.link)
    } catch (e: MalformedURLException) {
        ShareManager.dispatchShareFailure(-2, "Invalid link. ${data.link}")
        null
    }

    override fun identity(): String {
        // Fixed identifier string for this platform.
        return "4"
    }

    /**
     * Set by onPause, and cleared by fakeCallback and by the resume that reports success.
     */
    private var mActivityPaused = false
    /**
     * True from fakeCallback until its success is dispatched, so later pause/resume cycles report
     * nothing.
     */
    private var mShareStart = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Both flags are needed. addObserver on an already resumed activity replays ON_RESUME at
        // once, and since mActivityPaused is still false, that replay dispatches nothing.
        if (mShareStart && mActivityPaused) {
            mShareStart = false
            mActivityPaused = false
            ShareManager.dispatchShareSuccess()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mActivityPaused = true
    }

    // Reports success when the activity comes back after the composer was shown
    fun fakeCallback(activity: Activity) {
        // The flags are reset before observing, so a pause from before this share cannot count.
        // Adding the same observer again on a later share is ignored by the lifecycle registry. An
        // activity that is not an AppCompatActivity cannot be observed, so success is dispatched
        // at once.
        mShareStart = true
        mActivityPaused = false
        (activity as? AppCompatActivity)?.lifecycle?.addObserver(this)
            ?: ShareManager.dispatchShareSuccess()
    }
}
