package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context

/** One share target; ShareManager picks it by identity (a ShareConstants.SharePlatformConst). */
interface Platform {
    fun init(context: Context)

    fun identity(): String

    /** shareType is one of ShareConstants.ShareTypeConst. */
    fun share(activity: Activity, shareType: String, data: ShareData)
}
