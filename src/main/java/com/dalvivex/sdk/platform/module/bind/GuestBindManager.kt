/*
 * Keeps one shared GuestBindManager and shows the guest-binding prompt as a TipsDialog with a
 * close icon, a notice text and two buttons labelled from "register_now" and "existing_account".
 * The created dialog is stored in the dialog property so that the title bar's right action can
 * dismiss it, and each later call replaces that reference. Button presses go to a
 * GuestBindDialogButtonListener built from the same two labels. Accessors and callbacks check
 * their RuntimeDirector index first.
 */
package com.dalvivex.sdk.platform.module.bind

import android.app.Dialog
import android.content.Context
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.TipsDialog
import com.dalvivex.sdk.platform.common.view.TipsLayout
import com.dalvivex.sdk.platform.constants.Icon

/**
 * description:
 * 游客账号绑定弹窗管理类
 */
class GuestBindManager {
    /**
     * Holds only the most recently shown dialog; an earlier one is no longer reachable from here
     * once it is replaced.
     */
    var dialog: Dialog? = null
        get() = if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                    as Dialog?
        } else field
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, value)
                return
            }
            field = value
        }


    /**
     * 显示游客账号绑定弹窗
     */
    fun showGuestBindDialog(context: Context) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, context)
            return
        }
        val textLeft = OSTools.getString("register_now")
        val textRight = OSTools.getString("existing_account")

        val titleClickListener = object : TipsLayout.TitleClickListener {
            var m__m: RuntimeDirector? = null

            // onMid and onLeft have no local behaviour and act only through a redirect. They need
            // no early return because nothing follows the dispatch.
            override fun onMid() {
                if (m__m?.isRedirect(1) == true) {
                    m__m?.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                }
            }

            override fun onLeft() {
                if (m__m?.isRedirect(0) == true) {
                    m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                }
            }

            override fun onRight() {
                if (m__m?.isRedirect(2) == true) {
                    m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                    return
                }
                // The safe call leaves nothing to dismiss when the property is null.
                dialog?.dismiss()
            }
        }
        val listener = GuestBindDialogButtonListener(textLeft, textRight)
        dialog = TipsDialog(context,
                "",
                "",
                Icon.getIconPath("sdk/image/mdkos/normal/close.png"),
                OSTools.getString("guest_bind_phone_notice"),
                titleClickListener,
                listener,
                textLeft,
                textRight)
        dialog!!.show()
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
        @Volatile
        @JvmField
        var INSTANCE: GuestBindManager? = null

        val instance: GuestBindManager
            get() {
                if (m__m?.isRedirect(0) == true) {
                    return m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as GuestBindManager
                }
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: GuestBindManager().also { INSTANCE = it }
                }
            }
    }

}
