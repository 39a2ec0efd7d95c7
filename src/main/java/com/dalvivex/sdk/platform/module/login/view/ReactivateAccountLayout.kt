package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torvinor.support.base.view.WordWrapTextView
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.constants.S

/**
 * The reactivate-account page: the notice that the account is being deleted and a button that
 * reactivates it; the close button leaves.
 */
class ReactivateAccountLayout(context: Context) :
    SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT) {

    // No initializer: getContentView sets it from the parent's constructor, before this class's own.
    lateinit var btMainStyle: MainStyleButton

    override fun getContentView(vararg exts: Any?): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(getPx(40), getPx(60), getPx(40), getPx(40))
        }
        layout.addView(WordWrapTextView(context).apply {
            text = OSTools.getString(S.REACTIVATE_ACCOUNT_NOTICE_OS)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(26).toFloat())
        })
        // Built here, inside the parent's constructor, so the button is set before any listener.
        btMainStyle = MainStyleButton(context).apply {
            text = OSTools.getString(S.REACTIVATE_ACCOUNT)
            layoutParams = LinearLayout.LayoutParams(-1, getPx(80)).apply {
                topMargin = getPx(40)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        layout.addView(btMainStyle)
        return layout
    }

    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle.setOnClickListener(listener)
    }
}
