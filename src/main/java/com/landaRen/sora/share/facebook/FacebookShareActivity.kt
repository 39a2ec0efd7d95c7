/*
 * Hosts a Facebook share or Messenger dialog in its own activity. doShare packs the content, share
 * type and Messenger flag into intent extras and starts the activity. onCreate reads them back,
 * picks the dialog, registers this activity as its callback and shows the dialog. Results return
 * through onActivityResult to the callback manager, which calls onSuccess, onCancel or onError;
 * each one reports to ShareManager and finishes.
 */
package com.landaren.sora.share.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.landaren.sora.share.core.ShareManager

/**
 * Shows the Facebook share or Messenger dialog for the content passed in the intent
 * and reports the result to [ShareManager].
 */
internal class FacebookShareActivity : FragmentActivity(), FacebookCallback<Sharer.Result> {

    /**
     * Created on first use, which is the registerCallback call in onCreate; onActivityResult must
     * forward to this same instance.
     */
    private val mCallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareContent = intent.getParcelableExtra<ShareContent<*, *>>(KEY_CONTENT)
        if (shareContent == null) {
            ShareManager.dispatchShareFailure(-2, "分享内容异常")
            finish()
            return
        }
        val dialog = if (intent.getBooleanExtra(KEY_SHARE_MESSENGER, false)) {
            MessageDialog(this)
        } else {
            ShareDialog(this)
        }
        // Registered before the saved-state check so that a recreated activity still receives the
        // dialog's result.
        dialog.registerCallback(mCallbackManager, this)
        // After recreation the dialog is already up, so it is not shown again and no second start
        // is dispatched.
        if (savedInstanceState != null) {
            return
        }
        if (dialog.canShow(shareContent)) {
            dialog.show(shareContent)
            ShareManager.dispatchShareStart()
        } else {
            // The type is reported as "Unknown" when the extra is absent. The activity then
            // finishes without any result callback.
            ShareManager.dispatchUnSupport(intent.getStringExtra(KEY_SHARE_TYPE) ?: "Unknown", "分享数据类型不支持")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward, none of onSuccess, onCancel or onError would run and the activity
        // would never finish.
        mCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(result: Sharer.Result?) {
        ShareManager.dispatchShareSuccess()
        finish()
    }

    override fun onCancel() {
        ShareManager.dispatchShareCancel()
        finish()
    }

    override fun onError(error: FacebookException?) {
        // SDK errors are reported as -1, while content problems in this package use -2.
        ShareManager.dispatchShareFailure(-1, error?.message ?: "Unknown")
        finish()
    }

    companion object {
        private const val KEY_CONTENT = "facebook_share_content"
        private const val KEY_SHARE_TYPE = "facebook_share_type"
        private const val KEY_SHARE_MESSENGER = "facebook_share_messenger"

        fun doShare(activity: Activity, content: ShareContent<*, *>, shareType: String, shareToMessenger: Boolean = false) {
            val intent = Intent(activity, FacebookShareActivity::class.java)
            intent.putExtra(KEY_SHARE_TYPE, shareType)
            intent.putExtra(KEY_SHARE_MESSENGER, shareToMessenger)
            intent.putExtra(KEY_CONTENT, content)
            activity.startActivity(intent)
        }
    }
}
