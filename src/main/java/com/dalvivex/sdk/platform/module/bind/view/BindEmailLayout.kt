/*
 * Builds the email-binding form: a notice, an email field, a verification-code field with a send
 * action, and a bind button, all styled from the per-class game resource map in SdkConfig.
 * getContentView builds the views and stores three of them in nullable public fields.
 * setMainStyleListener and startTiming reach the views only through those fields, so they do
 * nothing until getContentView has run. User events leave through the Action callback: finishing
 * the email field calls inputFinish with its text, and tapping the code label calls sendCode.
 * startTiming then starts the countdown on the code field and hides the keyboard.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.InputLayout
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

/**
 * @Desc:国际邮箱绑定layout
 */
class BindEmailLayout : SimpleLayout {

    var btMainStyle: MainStyleButton? = null

    var sendCaptchaInput: InputLayout? = null

    var tvBind: TextView? = null

    /**
     * skipEnabled is passed straight to SimpleLayout; the other constructor arguments are fixed,
     * with a WRAP_CONTENT height.
     */
    constructor(context: Context, skipEnabled: Boolean) : super(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, skipEnabled)

    /**
     * Callback for the owning screen; both methods are skipped while action is null.
     */
    interface Action {
        fun inputFinish(text: String?)
        fun sendCode()
    }

    var emailInput: InputLayout? = null

    var action: Action? = null

    /**
     * Picks a background by the template flag, then builds the vertical column in a fixed order:
     * notice, email field, code field, bind button. The exts arguments are not read.
     */
    override fun getContentView(vararg exts: Any): View {

        val background: Drawable?
        if (!SdkConfig.getInstance().initConfig.isTemple) {
            background = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context)
            )
        } else {
            // Template mode uses a different image scaled to a shorter height: for a layout height
            // of 1190 px the drawable is sized to 1190 / 1.19 = 1000 px.
            background = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context) / 1.19f
            )
        }
        // When the image is missing the drawable is null and the parent keeps its existing
        // background.
        background?.let {
            parent.background = it
        }

        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        // Margins are passed through getPx rather than used as raw pixels.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.apply {
            leftMargin = getPx(40)
            rightMargin = getPx(40)
            topMargin = getPx(10)
            bottomMargin = getPx(40)
        }
        contentLayout.layoutParams = layoutParams

        contentLayout.addView(createTips())
        // Each view is saved into its field as it is added; until this runs the fields are null
        // and the safe calls on them do nothing.
        emailInput = createEmailInput().also { contentLayout.addView(it) }
        sendCaptchaInput = createSendCaptchaInput().also { contentLayout.addView(it) }
        btMainStyle = createBindButton().also { contentLayout.addView(it) }

        return contentLayout
    }

    private fun createEmailInput(): InputLayout {
        val emailInput = InputLayout(context, 0, OSTools.getString("input_email"))
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        emailInput.setMaxLength(50)
        // The cast requires InputLayout to have set LinearLayout params itself; the margin is
        // changed in place and applied by the requestLayout call below.
        val params = emailInput.layoutParams as LinearLayout.LayoutParams
        params.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 40f)
        // Forwards the current email text when input is finished and returns false; nothing
        // happens while action is null.
        emailInput.setFinishInputListener { _, _, _ ->
            action?.inputFinish(emailInput.text)
            false
        }
        setInputGameRes(emailInput)
        emailInput.requestLayout()
        return emailInput
    }


    private fun createTips(): TextView {
        val tvTips = WordWrapTextView(context)
        tvTips.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val map = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        tvTips.setTextColor(
            if (!TextUtils.isEmpty(map["noticeColor"])) StringUtils.str2Hex(map["noticeColor"]).toInt() else -0x99999a
        )
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvTips.text = OSTools.getString("suggest_bind_email")
        return tvTips
    }

    private fun createSendCaptchaInput(): InputLayout {
        val sendCaptchaInput =
            InputLayout(context, 2, OSTools.getString("input_mail_capture"))
        // The code field accepts at most 6 characters.
        sendCaptchaInput.setMaxLength(6)
        val params = sendCaptchaInput.layoutParams as LinearLayout.LayoutParams
        params.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(
            context,
            20f
        )
        val tvCode = sendCaptchaInput.tvCode
        // The default label color is set first so that a non-empty codeShowColor can override it.
        tvCode.setTextColor(-0xff3c01)
        if (!TextUtils.isEmpty(
                SdkConfig.getInstance().getCurrentGameResource(javaClass.name)["codeShowColor"]
            )
        ) {
            tvCode.setTextColor(
                StringUtils.str2Hex(
                    SdkConfig.getInstance()
                        .getCurrentGameResource(javaClass.name)["codeShowColor"]
                ).toInt()
            )
        }
        tvCode.isClickable = true
        // A tap only asks the owner to send a code; the countdown starts only when startTiming is
        // called.
        sendCaptchaInput.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action?.sendCode()
            }
        })
        // The divider color changes only when lineColor is set; otherwise InputLayout keeps its
        // own.
        if (!TextUtils.isEmpty(
                SdkConfig.getInstance().getCurrentGameResource(javaClass.name)["lineColor"]
            )
        ) {
            sendCaptchaInput.setIntervalViewColor(
                StringUtils.str2Hex(
                    SdkConfig.getInstance()
                        .getCurrentGameResource(javaClass.name)["lineColor"]
                ).toInt()
            )
        }
        setInputGameRes(sendCaptchaInput)
        sendCaptchaInput.requestLayout()
        return sendCaptchaInput
    }

    /**
     * Full-width button, 80 design px tall; its click handler is attached later through
     * setMainStyleListener.
     */
    private fun createBindButton(): MainStyleButton {
        val bindButton = MainStyleButton(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 80f)
        )
        params.topMargin = getPx(40)
        bindButton.layoutParams = params
        bindButton.text = OSTools.getString("bind_email_oversea")
        return bindButton
    }

    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    /**
     * Applies shared input styling only when the resource map is non-null. Hint color, text color,
     * text size and the background each change only when their source is present, and the clear
     * icon is always set in that branch. Callers must pass a non-null input, since every access
     * uses !!.
     */
    private fun setInputGameRes(inputLayout: InputLayout?) {
        val resMap = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        if (resMap != null) {
            var drawable: Drawable? = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("input_bg.9.png")
            )
            if (drawable != null) {
                inputLayout!!.setBackground(drawable)
            }
            var color = resMap["inputHintColor"]
            if (!TextUtils.isEmpty(color)) {
                inputLayout!!.setHintColor(StringUtils.str2Hex(color).toInt())
            }
            color = resMap["inputTextColor"]
            if (!TextUtils.isEmpty(color)) {
                inputLayout!!.setTextColor(StringUtils.str2Hex(color).toInt())
            }
            val textSize = resMap["inputTextSize"]
            if (!TextUtils.isEmpty(textSize)) {
                // inputTextSize must hold an integer string; "28" becomes getPx(28).
                inputLayout!!.setTextSize(getPx(textSize!!.toInt()))
            }
            inputLayout!!.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))
        }
    }

    /**
     * Moves focus to the code field, starts its countdown with colors from the resource map, then
     * hides the keyboard.
     */
    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        val resMap = SdkConfig.getInstance().getCurrentGameResource(
            javaClass.name
        )

        // A color stays 0 when its key is absent, and that 0 is passed to startTiming unchanged.
        var timeColor = 0
        var codeColor = 0
        if (resMap.containsKey("codeShowColor")) {
            codeColor = Integer.valueOf(StringUtils.str2Hex(resMap["codeShowColor"]).toInt())
        }
        if (resMap.containsKey("codeTimeColor")) {
            timeColor = Integer.valueOf(
                StringUtils.str2Hex(
                    resMap["codeTimeColor"]
                ).toInt()
            )
        }
        sendCaptchaInput?.startTiming(timeColor, codeColor)
        // The context must be an Activity, otherwise this cast throws.
        Tools.hideKeyboard(context as Activity)
    }
}
