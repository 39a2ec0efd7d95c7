/*
 * Request code range and result codes used by LaunchHandler's permission flow.
 */
package com.torvinor.framework.module.launch

object Permission {
    const val BASE_REQUEST_CODE = 1000
    const val TOP_REQUEST_CODE = 2000

    const val STATE_AGREE = 0
    const val STATE_REFUSE = 1
    const val STATE_REFUSE_NOT_SHOW = 2
}
