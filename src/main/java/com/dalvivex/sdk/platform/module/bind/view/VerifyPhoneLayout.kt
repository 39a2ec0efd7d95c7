/*
 * Builds a phone verification screen over a themed background: a vertical stack of tip text, the
 * current account's area code and mobile number, a six-character captcha input and a next button.
 * getContentView creates the views and keeps the captcha input and the button in fields, so
 * startTiming and setMainStyleListener only work after it has run. Colors, text size and the input
 * background come from per-game resource maps in SdkConfig, with fixed colors as fallbacks. Taps
 * on the get-code text and the input's editor action are passed to the action field.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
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
 * Forwards the context and skipEnabled to SimpleLayout, along with fixed settings, and fills its
 * content through getContentView.
 */
class VerifyPhoneLayout constructor(context: Context, skipEnabled: Boolean) : SimpleLayout(context, false, true, -2, skipEnabled) {

    /**
     * Receives send-code and input-finished events. While it is null, both events are dropped
     * without notice.
     */
    var action: BindEmailLayout.Action? = null

    var sendCaptchaInput: InputLayout? = null
    var btMainStyle: MainStyleButton? = null

    /**
     * Does nothing before getContentView has created the button. The listener is not kept for a
     * button created later.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        // Colors come from this class's resource map. A missing key gives 0, which is passed to
        // the input as is.
        val extra = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val codeShowColor = if (extra.containsKey("codeShowColor")) StringUtils.str2Hex(extra["codeShowColor"]).toInt() else 0
        val codeTimeColor = if (extra.containsKey("codeTimeColor")) StringUtils.str2Hex(extra["codeTimeColor"]).toInt() else 0
        sendCaptchaInput?.startTiming(codeTimeColor, codeShowColor)
        // Requires an Activity context. Any other context makes this cast throw.
        Tools.hideKeyboard(context as Activity)
    }

    override fun getContentView(vararg exts: Any): View {
        // With isTemple the background is scaled to the full layout width and the height divided
        // by 1.19, so a height of 1190 gives 1000. Otherwise the background fills the whole
        // layout.
        val drawable: Drawable? = if (SdkConfig.getInstance().initConfig.isTemple) {
            DrawableUtils.getDrawable(context, Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(context), ScreenUtils.getLayoutHeight(context) / 1.19f)
        } else {
            DrawableUtils.getDrawable(context, Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(context), ScreenUtils.getLayoutHeight(context))
        }
        // If the asset cannot be loaded, the parent keeps whatever background it already had.
        if (drawable != null) {
            parent.background = drawable
        }
        val llContent = LinearLayout(context)
        llContent.orientation = LinearLayout.VERTICAL
        val contentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentParams.leftMargin = getPx(40)
        contentParams.rightMargin = getPx(40)
        contentParams.topMargin = getPx(10)
        contentParams.bottomMargin = getPx(40)
        llContent.layoutParams = contentParams
        // The order of these addView calls sets the top-to-bottom order on screen: tips, prefix
        // text, number, captcha input, button.
        llContent.addView(createTips())
        llContent.addView(createTipsPhoneNumView())
        llContent.addView(createPhoneNumView())
        sendCaptchaInput = createSendCaptchaInput()
        llContent.addView(sendCaptchaInput)
        btMainStyle = createVerifyButton()
        llContent.addView(btMainStyle)
        return llContent
    }


    // 初始tips
    private fun createTips(): TextView {
        val tips = WordWrapTextView(context)
        tips.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val config = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        // An empty or missing noticeColor falls back to the fixed gray below.
        if (!config["noticeColor"].isNullOrEmpty()) {
            tips.setTextColor(StringUtils.str2Hex(config["noticeColor"]).toInt())
        } else {
            tips.setTextColor(Color.parseColor("#FF666666"))
        }
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tips.text = OSTools.getString("suggest_verify_phone")
        return tips
    }

    private fun createTipsPhoneNumView(): TextView {
        val phoneNum = WordWrapTextView(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(25)
        phoneNum.layoutParams = params
        phoneNum.setTextColor(Color.parseColor("#FF999999"))
        phoneNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        phoneNum.text = OSTools.getString("tips_prefix_verify_mobile")
        return phoneNum
    }

    private fun createPhoneNumView(): TextView {
        val phoneNum = WordWrapTextView(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(6)
        phoneNum.layoutParams = params
        phoneNum.setTextColor(Color.parseColor("#FF999999"))
        phoneNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        val sdkConfig = SdkConfig.getInstance()
        val accountEntity = sdkConfig.currentAccountEntity
        accountEntity?.let {
            // For example, areaCode 1 and mobile 123456 give "(+1)  123456", with two spaces. With
            // no current account, the text stays empty.
            val mobile = "(+" + it.areaCode + ")  " + it.mobile
            phoneNum.text = mobile
        }

        return phoneNum
    }

    private fun createSendCaptchaInput(): InputLayout {
        val input = InputLayout(context, 2, OSTools.getString("input_mail_capture"))
        input.setMaxLength(6)
        // The cast assumes InputLayout has already given itself LinearLayout params. The margin is
        // changed on that same object.
        val lpInput = input.layoutParams as LinearLayout.LayoutParams
        lpInput.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 40f)
        //设置获取验证码文字的颜色
        input.tvCode.setTextColor(-0xff3c01)
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource("all")
        if (!TextUtils.isEmpty(currentGameResource["codeShowColor"])) {
            input.tvCode.setTextColor(StringUtils.str2Hex(currentGameResource["codeShowColor"]).toInt())
        }
        input.tvCode.isClickable = true
        input.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action?.sendCode()
            }

        })
        // The divider color is only set when lineColor is present in this class's map.
        var lineColor =  SdkConfig.getInstance().getCurrentGameResource(this::class.java.name)["lineColor"]
        if (!TextUtils.isEmpty(lineColor)) {
            input.setIntervalViewColor(StringUtils.str2Hex(lineColor).toInt())
        }
        setInputGameRes(input)
        input.requestLayout()
        // Sends the current input text to action on an editor action. Returning false leaves the
        // default handling of the action in place.
        input.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                action?.inputFinish(input.text)
                return false
            }
        })
        return input
    }

    private fun setInputGameRes(inputLayout: InputLayout) {
        val res = SdkConfig.getInstance().getCurrentGameResource(this::class.java.name)
        // The input background drawable and the clear icon are only applied when the map is
        // non-null. Each color or size is applied only when its own key is present.
        res?.let {
            val bg = DrawableUtils.getDrawable(context, Icon.getIconPath("input_bg.9.png"))
            bg?.let {
                inputLayout.background = bg
            }
            if (!res["inputHintColor"].isNullOrEmpty()) {
                inputLayout.setHintColor(StringUtils.str2Hex(res["inputHintColor"]).toInt())
            }
            if (!res["inputTextColor"].isNullOrEmpty()) {
                inputLayout.setTextColor(StringUtils.str2Hex(res["inputTextColor"]).toInt())
            }
            if (!res["inputTextSize"].isNullOrEmpty()) {
                // inputTextSize must be an integer string. Any other value throws
                // NumberFormatException here.
                inputLayout.setTextSize(getPx(Integer.parseInt(res["inputTextSize"]!!)))
            }
            inputLayout.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))
        }

    }

    private fun createVerifyButton(): MainStyleButton {
        val verifyBtn = MainStyleButton(context)
        // The button height is the design size 80 converted to pixels, with a design-pixel top
        // margin of 50 above it.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f))
        lp.topMargin = getPx(50)
        verifyBtn.layoutParams = lp
        verifyBtn.text = OSTools.getString("next")

        return verifyBtn
    }

    /**
     * Callbacks for the captcha flow: sendCode runs when the get-code text is tapped, and
     * inputFinish receives the entered captcha. The action field, however, is typed as
     * BindEmailLayout.Action.
     */
    interface Action {

        /**
         * 发送验证码
         */
        fun sendCode()

        /**
         * 验证码输入完成
         */
        fun inputFinish(captcha: String?)
    }

}
