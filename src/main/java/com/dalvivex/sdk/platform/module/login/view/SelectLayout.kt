/*
 * Builds a login panel on top of SimpleLayout, sized 447 by 530 design units, whose content is a
 * vertical column: an account selection row, an "enter game" button and an "another account" text
 * link. getContentView expects exts to hold the account, last login time and icon strings, in that
 * order. Clicks on the button and the link call the login and otherUnit lambdas, which both do
 * nothing until callers replace them through setLoginListener and setOtherLoginListener. update,
 * changeRightIcon and setRightClickListener act on selectView and have no effect until
 * getContentView has created it.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.StringUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SelectView
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.AccountEntity

class SelectLayout(
    context: Context,
    val account: String,
    val lastLoginTime: String,
    val icon: String,
) : SimpleLayout(
    context,
    false,
    ScreenUtils.getDesignPx(context, 447f),
    ScreenUtils.getDesignPx(context, 530f),
    account,
    lastLoginTime,
    icon
) {

    /**
     * Stays null until getContentView runs, so the helper methods below use safe calls and do
     * nothing before then.
     */
    var selectView: SelectView? = null
    var otherUnit: () -> Unit = {}
    var login: () -> Unit = {}

    override fun getContentView(vararg exts: Any?): View {

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(-1, -1).apply {
                leftMargin = getPx(40)
                rightMargin = getPx(40)
                topMargin = getPx(30)
            }
        }

        // A non-String element throws ClassCastException, and fewer than three elements throws an
        // index error.
        val account = exts[0] as String
        val lastLoginTime = exts[1] as String
        val icon = exts[2] as String

        selectView = SelectView(
            context,
            account,
            lastLoginTime,
            icon,
            Icon.getIconPath("sdk/image/mdkos/normal/select_down.png")
        )

        val w = getPx(600)
        val h = getPx(102)
        layout.addView(selectView?.apply {
            layoutParams = LinearLayout.LayoutParams(w, h).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        })


        MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(getPx(600), ScreenUtils.getDesignPx(context, 80f)).apply {
                topMargin = getPx(40)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            // The lambda reads login when the click happens, so a listener set after the view is
            // built still takes effect.
            setOnClickListener {
                login()
            }
            text = OSTools.getString("enter_game")
        }.also {
            layout.addView(it)
        }

        WordWrapTextView(context).apply {
            setPadding(getPx(20), getPx(20), getPx(20), getPx(20))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, getPx(20), 0, 0)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            text = OSTools.getString("another_account")
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getPx(23).toFloat()
            )
            setTextColor(0xFF00C3FF.toInt())
            setOnClickListener {
                otherUnit()
            }
            layout.addView(this)

            // A non-empty otherLoginColor in the game resource map replaces the default link color
            // set above.
            val sdkResMap: Map<String, String> =
                SdkConfig.getInstance().getCurrentGameResource(this@SelectLayout.javaClass.name)

            if (!TextUtils.isEmpty(sdkResMap["otherLoginColor"])) {
                setTextColor(StringUtils.str2Hex(sdkResMap["otherLoginColor"]).toInt())
            }
        }

        return layout
    }

    fun changeRightIcon(icon: String) {
        selectView?.changeRightIcon(icon)
    }

    fun setRightClickListener(listener: (View) -> Unit) {
        selectView?.setOnClickListener(listener)
    }

    fun setOtherLoginListener(listener: () -> Unit) {
        otherUnit = listener
    }

    fun setLoginListener(listener: () -> Unit) {
        login = listener
    }

    /**
     * Returns the same 600 design units used for the select row and the button, so callers can
     * line other content up with them.
     */
    fun getSelectWidth(): Int {
        return getPx(600)
    }

    /**
     * A null entity, or any null field, becomes an empty string, so passing null clears all three
     * parts of the row.
     */
    fun update(accountEntity: AccountEntity?) {
        selectView?.setContent(
            accountEntity?.getTipsAccount(true) ?: "",
            accountEntity?.loginNotice ?: "",
            accountEntity?.icon ?: ""
        )
    }
}
