/*
 * Shows the confirmation screen after a guest account is bound. The constructor reads guest_id,
 * aid, token and username from the intent, installs a GuestBindTipsLayout as the content view, and
 * fills in the formatted tip and button text. Both the OK button and the close button finish the
 * SDK activity and pass the three stored ids to BindManager.callbackSuccess; they differ only in
 * the order of those two calls. The three properties and interceptBackPressed check
 * RuntimeDirector indices 0 to 6 before running their own bodies.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.other.view.GuestBindTipsLayout

/**
 * description:
 * 游客账号绑定成功后的提示界面
 */

class BindSuccessTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity) {

    val mLayout: GuestBindTipsLayout
    /**
     * guestId, aid and token start as empty strings and can be null once filled from the intent. A
     * redirected getter returns whatever invocationDispatch yields instead of the backing field.
     */
    var guestId: String? = ""
        get() = if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    as String?
        } else field
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, value)
                return
            }
            field = value
        }
    var aid: String? = ""
        get() = if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                    as String?
        } else field
        set(value) {
            if (m__m?.isRedirect(3) == true) {
                m__m?.invocationDispatch(3, this, value)
                return
            }
            field = value
        }
    var token: String? = ""
        get() = if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                    as String?
        } else field
        set(value) {
            if (m__m?.isRedirect(5) == true) {
                m__m?.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    init {
        // These assignments go through the setters, so a redirected setter (index 1, 3 or 5)
        // returns without storing, and the field keeps its initial "".
        guestId = intent.getStringExtra("guest_id")
        aid = intent.getStringExtra("aid")
        token = intent.getStringExtra("token")
        mLayout = GuestBindTipsLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
        // 提示文案中的 %s 为绑定的用户名
        val tip: String = OSTools.getString("tips_bind_success")
        // A missing username extra makes getStringExtra return null, and String.format then
        // renders the %s as the text "null".
        val formatTip = String.format(tip, intent.getStringExtra("username"))
        mLayout.setTipsText(formatTip)
        mLayout.setButtonText(OSTools.getString("tips_ok"))
        mLayout.setClickListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m?.isRedirect(0) == true) {
                    m__m?.invocationDispatch(0, this, v)
                    return
                }
                // The OK button finishes the activity before reporting success, while the close
                // button reports first and finishes afterwards.
                mSdkActivity.finish()
                val manager = BindManager.instance
                manager.callbackSuccess(guestId, aid, token)
            }
        })
        mLayout.setCloseListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m?.isRedirect(0) == true) {
                    m__m?.invocationDispatch(0, this, v)
                    return
                }
                BindManager.instance.callbackSuccess(guestId, aid, token)
                mSdkActivity.finish()
            }
        })
    }

    /**
     * Returns true for every back press unless index 6 is redirected, in which case the dispatched
     * Boolean is returned.
     */
    override fun interceptBackPressed(): Boolean {
        return if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Boolean
        } else true
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
