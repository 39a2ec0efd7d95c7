/*
 * Receives share lifecycle events, each tagged with its platform string, including failures with a
 * code and unsupported share types.
 */
package com.landaren.sora.share.core

interface ShareCallback {
    fun onShareStart(platform: String)
    fun onPlatformNotInstall(platform: String)
    fun onShareSuccess(platform: String)
    fun onShareCancel(platform: String)
    fun onShareFailure(platform: String, code: Int, msg: String)
    fun onShareUnSupported(platform: String, shareType: String, msg: String)
}
