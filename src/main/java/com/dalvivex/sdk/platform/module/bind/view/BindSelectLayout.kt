/*
 * Builds a centered card with two choices: register a new account or bind to an existing one.
 * getContentView first loads the per-class resource map into the resource field. The three create
 * helpers then read it for optional colors, so they must run after that load. Taps on the register
 * button and on the existing-account text go to the OnClickListener set through
 * setOnBindClickListener. When a font path is configured, a custom font from SdkConfig is applied
 * to the finished card.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

/**
 * @Desc: 注册方式选择
 */
class BindSelectLayout : SimpleLayout {

    /**
     * Stays null until setOnBindClickListener is called; taps before then are ignored.
     */
    private var listener: OnClickListener? = null
    /**
     * Filled at the start of getContentView; every lookup checks it for null, so defaults apply
     * when there is no map.
     */
    private var resource: Map<String, String>? = null

    /**
     * All flags passed to SimpleLayout are fixed here, with a WRAP_CONTENT height.
     */
    constructor(context: Context) : super(context, false, false, false, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun getContentView(): View {
        resource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.setPadding(getPx(40), getPx(14), getPx(40), getPx(25))
        // The card is 680 wide through getPx and centered; these RelativeLayout params only take
        // effect inside a RelativeLayout parent.
        val layoutParams = RelativeLayout.LayoutParams(
            getPx(680),
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        val background: Drawable?
        if (!SdkConfig.getInstance().initConfig.isTemple) {
            background = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context)
            )
        } else {
            // Same template choice as the email layout: the image height is the layout height
            // divided by 1.19.
            background = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context) / 1.19f
            )
        }
        // Unlike the email layout, the background is set on the card itself, so it follows the
        // card's width; a null drawable leaves the card without one.
        background?.let {
            contentLayout.background = it
        }
        contentLayout.layoutParams = layoutParams

        contentLayout.addView(createTipsTextView())
        contentLayout.addView(createRegisterButton())
        contentLayout.addView(createBindTextButton())

        // The font is applied after all three children are added; any exception is printed and the
        // card is still returned.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(contentLayout,SdkConfig.getInstance().fontsPath,
                    ComboFontManager.createTypeface(context))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return contentLayout
    }

    private fun createTipsTextView(): TextView {
        val notices = WordWrapTextView(context)
        notices.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        notices.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        // Fixed default color, overridden by tipsTextColor when it is non-empty.
        notices.setTextColor(-0xcccccd)
        if (null != resource && !TextUtils.isEmpty(resource!!["tipsTextColor"])) {
            notices.setTextColor(StringUtils.str2Hex(resource!!["tipsTextColor"]).toInt())
        }
        notices.text = OSTools.getString("guest_bind_phone_notice")
        notices.includeFontPadding = false
        return notices
    }

    private fun createRegisterButton(): MainStyleButton {
        val bindButton = MainStyleButton(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 80f)
        )
        params.topMargin = com.dalvivex.sdk.platform.common.utils.ScreenUtils.getDesignPx(context, 39f)
        bindButton.layoutParams = params
        bindButton.text = OSTools.getString("register_new_account")
        bindButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onRegister()
            }
        })
        // With no map the color is null, which TextUtils.isEmpty treats as empty, so the button
        // keeps its own text color.
        val color = if (null == resource) null else resource!!["registerTextColor"]
        if (!TextUtils.isEmpty(color)) {
            bindButton.setTextColor(StringUtils.str2Hex(color).toInt())
        }
        return bindButton
    }

    private fun createBindTextButton(): TextView {
        val bindText = WordWrapTextView(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Padding of 15 on each side enlarges the tap area around the short text.
        bindText.setPadding(getPx(15), getPx(15), getPx(15), getPx(15))
        params.topMargin = getPx(26)
        params.gravity = Gravity.CENTER
        bindText.layoutParams = params
        bindText.gravity = Gravity.CENTER
        bindText.text = OSTools.getString("existing_account")
        // Default link color, replaced below by bottomColor when it is set.
        var color = -0xff4d01
        bindText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        bindText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onBind()
            }
        })
        if (null != resource && !TextUtils.isEmpty(resource!!["bottomColor"])) {
            color = StringUtils.str2Hex(resource!!["bottomColor"]).toInt()
        }
        bindText.setTextColor(color)
        return bindText
    }

    fun setOnBindClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * The card's two choices: onRegister fires from the button, onBind from the existing-account
     * text.
     */
    interface OnClickListener {
        fun onRegister()
        fun onBind()
    }
}
