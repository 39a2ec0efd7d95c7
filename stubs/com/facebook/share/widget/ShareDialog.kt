/*
 * Stand-in for the Facebook SDK's share dialogs: show() hands the content to the Facebook app
 * (ShareDialog) or Messenger (MessageDialog) for a result; RESULT_OK is a success, RESULT_CANCELED
 * a cancel, and an "error" extra an error.
 */
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMessengerGenericTemplateContent
import com.facebook.share.model.SharePhotoContent

open class ShareDialog(private val activity: Activity) {
    protected open val appPackage = "com.facebook.katana"
    protected open val requestCode = 0xface

    protected open fun supports(content: ShareContent<*, *>) = content is ShareLinkContent || content is SharePhotoContent

    /**
     * Non-Factory managers throw ClassCastException here, FacebookException in the SDK.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        (callbackManager as CallbackManagerImpl).handlers[requestCode] = { resultCode, data ->
            val error = data?.getStringExtra("error")
            when {
                error != null -> callback.onError(FacebookException(error))
                resultCode == Activity.RESULT_OK -> callback.onSuccess(Sharer.Result(data?.getStringExtra("post_id")))
                else -> callback.onCancel()
            }
            true
        }
    }

    /**
     * Checks content type only; the SDK also checks that the app or a web dialog can show it.
     */
    fun canShow(content: ShareContent<*, *>): Boolean = supports(content)

    /**
     * No web fallback: without the app installed this throws ActivityNotFoundException.
     */
    fun show(content: ShareContent<*, *>) {
        val intent = Intent(ACTION_SHARE).setPackage(appPackage).putExtra(EXTRA_CONTENT, content)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY"
        const val EXTRA_CONTENT = "com.facebook.platform.protocol.CONTENT"
    }
}

class MessageDialog(activity: Activity) : ShareDialog(activity) {
    override val appPackage = "com.facebook.orca"
    override val requestCode = 0xface + 1

    override fun supports(content: ShareContent<*, *>) = content is ShareMessengerGenericTemplateContent
}
