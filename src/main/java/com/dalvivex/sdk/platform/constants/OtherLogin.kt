/*
 * Holds numeric view-size flags (1 big, 0 small) and the short string codes of each login option.
 */
package com.dalvivex.sdk.platform.constants

object OtherLogin {

    object ViewSizeInfo {
        const val Big = 1
        const val Small = 0
    }

    object Platform {
        const val GOOGLE = "gl"
        const val FACEBOOK = "fb"
        const val TWITTER = "tw"
        const val TOURIST = "ts"
        const val MORE = "more"
    }
}
