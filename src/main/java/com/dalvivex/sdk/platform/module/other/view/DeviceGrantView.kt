/*
 * Builds a verification screen where the user confirms a device by entering a code sent to their
 * bound mobile number or email. getContentView stacks a notice, two tip lines naming the
 * destination, a code input, a "next" button and, optionally, an "other way" link in a vertical
 * LinearLayout placed over a background image. Colors and sizes come from the current game's
 * resource map, keyed by this class's name (or "all" for parts of the code input), with fixed
 * fallbacks. Taps and editor actions go to the Action callback. The host attaches the button
 * listener through setMainStyleListener and calls startTiming after a code is sent; both only take
 * effect once getContentView has created the views.
 */
package com.dalvivex.sdk.platform.module.other.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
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

class DeviceGrantView(context: Context, way: String, switchAble: Boolean) :
    SimpleLayout(
        context,
        false,
        Icon.getIconPath("sdk/image/mdkos/normal/question.png"),
        30,
        30,
        way,
        switchAble
    ) {
    /**
     * Both view fields are null until getContentView runs, so the public methods that use them do
     * nothing if called earlier.
     */
    var btMainStyle: MainStyleButton? = null
    var sendCaptchaInput: InputLayout? = null
    /**
     * Every call on action uses a safe call, so events are dropped while no Action is set.
     */
    var action: Action? = null

    /**
     * Callbacks for the host: switch_ comes from the "other way" link, sendCode from tapping the
     * code label, and inputFinish from the input's editor action with the current text.
     */
    interface Action {
        fun switch_()
        fun sendCode()
        fun inputFinish(text: String?)
    }

    // exts[0] is the verification way, exts[1] whether switching to another way is allowed
    override fun getContentView(vararg exts: Any?): View {
        // In template mode the background is scaled to the full layout width and the layout height
        // divided by 1.19; for example, a 1190 px tall layout gives a 1000 px tall drawable.
        // Otherwise it is scaled to the full layout size.
        val sdkConfig = SdkConfig.getInstance()
        var bgDrawable: Drawable?
        bgDrawable =
            if (sdkConfig.initConfig.isTemple) {
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("height_460.png"),
                    ScreenUtils.getLayoutWidth(context).toFloat(),
                    ScreenUtils.getLayoutHeight(context).toFloat() / 1.19f
                )
            } else {
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("bg.png"),
                    ScreenUtils.getLayoutWidth(context),
                    ScreenUtils.getLayoutHeight(context)
                )
            }
        // If the image cannot be loaded, the parent keeps the background it already has.
        bgDrawable?.let {
            parent.background = it
        }

        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        // -1 is MATCH_PARENT, so the column fills the parent in both directions inside the margins
        // set below.
        val layoutParams = LinearLayout.LayoutParams(-1, -1)
        layoutParams.leftMargin = ScreenUtils.getDesignPx(context, 40f)
        layoutParams.rightMargin = ScreenUtils.getDesignPx(context, 40f)
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 10f)
        layoutParams.bottomMargin = ScreenUtils.getDesignPx(context, 40f)
        contentLayout.layoutParams = layoutParams

        contentLayout.addView(createNoticeLayout())
        // exts[0] is converted with toString, so a null way becomes "null", which matches neither
        // known way in the tip builders.
        contentLayout.addView(createTipsLine1(exts[0].toString()))
        contentLayout.addView(createTipsLine2(exts[0].toString()))
        // The input and button are stored in fields before being added, because startTiming and
        // setMainStyleListener work on them later.
        sendCaptchaInput = createSendCaptchaInput()
        contentLayout.addView(sendCaptchaInput)
        btMainStyle = createGrantButton()
        contentLayout.addView(btMainStyle)
        // The link is added only when exts[1] is the Boolean true; a missing flag, a non-Boolean
        // value or false leaves it out.
        if (exts[1] is Boolean && exts[1] as Boolean) {
            contentLayout.addView(createOtherWay())
        }
        return contentLayout
    }

    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        val res = SdkConfig.getInstance().getCurrentGameResource(
            DeviceGrantView::class.java.name
        )
        // If a color key is missing, 0 is passed. startTiming on the input takes the timer color
        // first and the code color second.
        val codeShowColor =
            if (res.containsKey("codeShowColor")) StringUtils.str2Hex(res["codeShowColor"]).toInt() else 0
        val codeTimeColor =
            if (res.containsKey("codeTimeColor")) StringUtils.str2Hex(res["codeTimeColor"]).toInt() else 0

        sendCaptchaInput?.startTiming(codeTimeColor, codeShowColor)
        // The cast requires this view to have been built with an Activity context; any other
        // Context type makes it throw.
        Tools.hideKeyboard(context as Activity)
    }

    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    private fun createNoticeLayout(): TextView {
        val tvNotice = WordWrapTextView(context)
        tvNotice.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        val res = SdkConfig.getInstance().getCurrentGameResource(
            DeviceGrantView::class.java.name
        )
        // A fixed default color is used when "noticeColor" is absent or empty.
        tvNotice.setTextColor(
            if (!TextUtils.isEmpty(res["noticeColor"])) StringUtils.str2Hex(
                res["noticeColor"]
            ).toInt() else -0x99999a
        )

        tvNotice.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        tvNotice.text = OSTools.getString("suggest_device_grant")
        return tvNotice
    }

    private fun createTipsLine1(way: String): TextView {
        val tvTips = WordWrapTextView(context)
        val layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 30f)
        tvTips.layoutParams = layoutParams
        val res = SdkConfig.getInstance().getCurrentGameResource(
            DeviceGrantView::class.java.name
        )
        tvTips.setTextColor(
            if (!TextUtils.isEmpty(res["tipColor"])) StringUtils.str2Hex(
                res["tipColor"]
            ).toInt() else -0x666667
        )
        tvTips.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        // Way_BindMobile and Way_Email each select their own string key; any other way passes an
        // empty key.
        tvTips.text = OSTools.getString(
            if (TextUtils.equals(
                    way,
                    "Way_BindMobile"
                )
            ) "tips_prefix_verify_mobile" else if (TextUtils.equals(
                    way,
                    "Way_Email"
                )
            ) "tips_prefix_verify_email" else ""
        )
        return tvTips
    }

    private fun createTipsLine2(way: String): TextView {
        val tvTips = WordWrapTextView(context)
        val layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 6f)
        tvTips.layoutParams = layoutParams

        val res = SdkConfig.getInstance().getCurrentGameResource(
            DeviceGrantView::class.java.name
        )
        tvTips.setTextColor(
            if (!TextUtils.isEmpty(res["tipColor"])) StringUtils.str2Hex(
                res["tipColor"]
            ).toInt() else -0x666667
        )
        tvTips.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        // When there is no temporary account, the line's text is never set. A mobile number is
        // shown with its area code, for example area code 1 and number 5550100 give "(+1)
        // 5550100".
        val account = SdkConfig.getInstance().tempAccountEntity
        if (account != null) {
            tvTips.text = if (TextUtils.equals(
                    way,
                    "Way_BindMobile"
                )
            ) ("(+" + account.areaCode + ")  " + account.mobile) else if (TextUtils.equals(
                    way,
                    "Way_Email"
                )
            ) account.email else ""
        }
        return tvTips
    }

    private fun createSendCaptchaInput(): InputLayout {
        val inputLayout = InputLayout(
            context, 2,
            OSTools.getString("input_mail_capture")
        )
        // The code entry is limited to six characters.
        inputLayout.setMaxLength(6)
        val layoutParams = inputLayout.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 40f)

        // A fixed default code-label color is set first, then replaced only when the shared "all"
        // resource has a non-empty "codeShowColor". That resource is read instead of this class's
        // own map.
        inputLayout.tvCode.setTextColor(-0xff3c01)
        val res = SdkConfig.getInstance().getCurrentGameResource("all")
        if (!TextUtils.isEmpty(res["codeShowColor"])) {
            // If str2Hex returns null, the color falls back to 0.
            inputLayout.tvCode.setTextColor(StringUtils.str2Hex(res["codeShowColor"]!!)
                    ?.toInt() ?: 0)
        }
        inputLayout.tvCode.isClickable = true
        inputLayout.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action?.sendCode()
            }
        })
        val lineColor: String? = res["lineColor"]
        if (!TextUtils.isEmpty(lineColor)) {
            inputLayout.setIntervalViewColor(StringUtils.str2Hex(lineColor!!)
                    ?.toInt() ?: 0)
        }

        // Game-specific input styling is applied after the colors above, so it can replace the
        // input's hint and text colors and its background.
        setInputGameRes(inputLayout)
        inputLayout.requestLayout()
        inputLayout.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                action?.inputFinish(inputLayout.getText())
                // Returning false leaves the event unconsumed, so the default editor-action
                // handling still runs after the callback.
                return false
            }
        })
        return inputLayout
    }

    private fun setInputGameRes(inputLayout: InputLayout) {
        val res = SdkConfig.getInstance().getCurrentGameResource(
            DeviceGrantView::class.java.name
        )
        // Nothing is styled when no resource map exists for this class.
        if (res != null) {
            val drawable =
                DrawableUtils.getDrawable(context, Icon.getIconPath("input_bg.9.png"))
            drawable?.let {
                inputLayout.background = it
            }
            val hintColor = res["inputHintColor"]
            if (!TextUtils.isEmpty(hintColor)) {
                inputLayout.setHintColor((StringUtils.str2Hex(hintColor)?.toInt()
                        ?: 0))
            }
            val textColor = res["inputTextColor"]
            if (!TextUtils.isEmpty(textColor)) {
                inputLayout.setTextColor((StringUtils.str2Hex(textColor)?.toInt()
                        ?: 0))
            }
            val textSize = res["inputTextSize"]
            if (!TextUtils.isEmpty(textSize)) {
                // "inputTextSize" must be an integer string; toInt throws on any other non-empty
                // value.
                inputLayout.setTextSize(getPx(textSize!!.toInt()))
            }
            val clearIconPath =
                Icon.getIconPath("sdk/image/mdkos/normal/clear.png")
            inputLayout.setClearImage(clearIconPath)
        }
    }

    private fun createGrantButton(): MainStyleButton {
        val mainStyleButton = MainStyleButton(context)
        val layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getDesignPx(context, 80f)
            )
        // The top margin goes through getPx, while the height above uses getDesignPx with 80.
        layoutParams.topMargin = getPx(50)
        mainStyleButton.layoutParams = layoutParams
        mainStyleButton.text = OSTools.getString("next")
        return mainStyleButton
    }

    private fun createOtherWay(): TextView {
        val tvTips = WordWrapTextView(context)
        val layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        layoutParams.topMargin = ScreenUtils.getDesignPx(context, 40f)
        tvTips.layoutParams = layoutParams
        val res = SdkConfig.getInstance().getCurrentGameResource(
            DeviceGrantView::class.java.name
        )
        // A fixed default color is used when "otherWayColor" is absent or empty.
        tvTips.setTextColor(
            if (!TextUtils.isEmpty(res["otherWayColor"])) StringUtils.str2Hex(
                res["otherWayColor"]
            ).toInt() else -0xff3c01
        )
        tvTips.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        tvTips.isClickable = true
        tvTips.text = OSTools.getString("other_way_verification")
        tvTips.gravity = Gravity.CENTER_HORIZONTAL
        // Tapping the link only notifies the Action; this view does not change its own content.
        tvTips.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action?.switch_()
            }
        })
        return tvTips
    }
}
