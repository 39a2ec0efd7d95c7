/*
 * Turns three Twitter composer broadcasts into ShareManager events: upload failure becomes failure
 * -1, compose cancel becomes cancel, and upload success becomes success. A null intent or any
 * other action is ignored.
 */
package com.landaren.sora.share.twitter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.landaren.sora.share.core.ShareManager

@Deprecated(message = "deprecated")
class TwitterResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE" -> {
                ShareManager.dispatchShareFailure(-1, "twitter share failure")
            }
            "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL" -> {
                ShareManager.dispatchShareCancel()
            }
            "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" -> {
                ShareManager.dispatchShareSuccess()
            }
        }
    }
}
