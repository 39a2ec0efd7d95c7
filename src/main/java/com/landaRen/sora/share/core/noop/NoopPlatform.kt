/*
 * A Platform that shares nothing: init does no work, identity is an empty string, and every share
 * request is reported to ShareManager as unsupported.
 */
package com.landaren.sora.share.core.noop

import android.app.Activity
import android.content.Context
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager

internal class NoopPlatform : Platform {

    override fun init(context: Context) {
    }

    override fun identity(): String = ""

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        ShareManager.dispatchUnSupport(shareType, "No-operation")
    }
}
