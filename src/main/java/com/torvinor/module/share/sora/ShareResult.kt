package com.torvinor.module.share.sora

/** Result codes of a share sent to the game; 0 is success. */
object ShareResult {
    const val SHARE_SHARE_FAILED = -1
    const val SHARE_SHARE_CANCEL = -2
    const val SHARE_SHARE_NOT_INSTALLED = -3
}
