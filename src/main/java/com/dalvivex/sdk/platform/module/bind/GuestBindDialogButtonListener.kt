/*
 * Routes a click in the guest-bind dialog by comparing the button's text with the two labels it
 * was given. It first dismisses the shared dialog, then opens either the register web page, marked
 * with a bind source, or the bind-account page inside SdkActivity.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.TipsLayout
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.module.web.WebManager

/**
 * Buttons of the guest-bind dialog: the left one registers a new account to bind (the register page
 * returns to the bind select screen), the right one binds an existing account.
 */
class GuestBindDialogButtonListener(private val textLeft: String, private val textRight: String) :
    TipsLayout.MultipleButtonClickListener {

    override fun onClick(button: MainStyleButton) {
        GuestBindManager.instance.dialog?.dismiss()
        // Buttons are told apart only by text, so two equal labels send every click down the
        // register branch, and a button matching neither label just closes the dialog.
        if (TextUtils.equals(button.text, textLeft)) {
            val intent = Intent()
            intent.putExtra("register_source", "bind")
            WebManager.getInstance().load(
                MDKOverSeaDomain.getRegisterUrl(),
                "com.dalvivex.sdk.platform.module.bind.BindSelectActivity",
                intent,
                textLeft
            )
        } else if (TextUtils.equals(button.text, textRight)) {
            val context = ComboApplication.getCurrentActivity()
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", "com.dalvivex.sdk.platform.module.bind.BindAccountActivity")
            // CLEAR_TOP removes any screens above an SdkActivity already in the back stack before
            // the bind page opens.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
