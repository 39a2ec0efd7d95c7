/*
 * Builds an account-binding form that stacks an account field, a masked password field, a
 * right-aligned forgot-password link and a confirm button in one vertical column. getContentView
 * first loads a style map for this class from SdkConfig. The builders and setInputGameRes then
 * read that map, so it has to be loaded before they run. Pressing the confirm button or using the
 * password field's editor action passes both current texts to the listener's onBind. The link
 * calls onForgetPwd. While no listener is set, these taps do nothing.
 */
package com.dalvivex.sdk.platform.module.bind.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.font.ComboFontManager
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.InputLayout
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.common.utils.ScreenUtils as OSScreenUtils

class BindAccountLayout(context: Context) : SimpleLayout(context) {

    /**
     * Filled in getContentView and null before that. It also stays null when SdkConfig has no
     * entry for this class, and then every style override below is skipped.
     */
    private var gameResource: Map<String, String>? = null
    private var listener: OnClickListener? = null
    /**
     * Both fields are assigned only inside getContentView. The handlers that read them are created
     * there too, so they always see initialized fields.
     */
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlPassword: InputLayout

    override fun getContentView(): View {
        // The key is the runtime class name, so a subclass looks up its own entry rather than this
        // class's entry.
        gameResource = SdkConfig.getInstance().gameResource[this.javaClass.name]
        // With isTemple the background is a different image sized to the layout height divided by
        // 1.19. For example, a 1190px layout height gives a drawable about 1000px tall. Otherwise
        // the image covers the full layout size.
        val drawable: Drawable? = if (SdkConfig.getInstance().initConfig.isTemple) {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context) / 1.19f
            )
        } else {
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context)
            )
        }
        if (drawable != null) {
            // The image goes on the parent container, not on the form column. If the image fails
            // to load, the parent's existing background is kept.
            parent.background = drawable
        }
        val contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
                    .apply {
                        leftMargin = getPx(40)
                        rightMargin = getPx(40)
                        topMargin = getPx(10)
                        bottomMargin = getPx(40)
                    }
        }

        mIlAccount = InputLayout(context, 0, OSTools.getString("oversea_input_account"))
                .apply {
                    setMaxLength(50)
                    setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                }.also { contentView.addView(it) }
        setInputGameRes(mIlAccount)

        mIlPassword = InputLayout(context, 0, OSTools.getString("input_password"))
            .apply {
                setMaxLength(50)
                // A failure to create the font is only logged, and the field keeps its default
                // typeface.
                try {
                    input.typeface = ComboFontManager.createTypeface(getContext())
                } catch (e: Exception) {
                    LogUtils.d("getContentView", e)
                }
                // Any editor action on the password field, such as the keyboard's done key,
                // submits the same way the confirm button does. Returning false leaves the default
                // handling of the action in place.
                setFinishInputListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        if (listener != null) {
                            listener!!.onBind(mIlAccount.text, mIlPassword.text)
                        }
                        return false
                    }
                })
            }
        mIlPassword.also {
                val params = mIlPassword.layoutParams as LinearLayout.LayoutParams
                // Spaces the password field 20 design pixels below the account field.
                // requestLayout makes the changed margin take effect.
                params.topMargin =
                    OSScreenUtils.getDesignPx(context, 20f)
                mIlPassword.requestLayout()
                val input = mIlPassword.input
                // Replaces each typed character with a mask dot, but getText still returns the
                // plain text that onBind receives.
                input.transformationMethod = PasswordTransformationMethod.getInstance()
                contentView.addView(mIlPassword)
            }

        setInputGameRes(mIlPassword)

        contentView.addView(createCenterView())

        val btnConfirm = createConfirmButton().apply { contentView.addView(this) }
        // Each colour string goes through StringUtils.str2Hex and is then truncated to an Int. An
        // absent or empty value leaves the widget's own default. The single cursorColor value is
        // applied to both fields.
        if (gameResource != null) {
            val bindConfimColor = gameResource!!["bindConfirmColor"]
            if (!TextUtils.isEmpty(bindConfimColor)) {
                btnConfirm.setTextColor(StringUtils.str2Hex(bindConfimColor).toInt())
            }
            val cursorColor = gameResource!!["cursorColor"]
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount.setCursorColor(StringUtils.str2Hex(cursorColor).toInt())
                mIlPassword.setCursorColor(StringUtils.str2Hex(cursorColor).toInt())
            }
        }
        return contentView
    }

    private fun createConfirmButton(): MainStyleButton {
        val button = MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getPx(80)
            ).apply {
                topMargin = OSScreenUtils.getDesignPx(context, 36f)
            }
            text = OSTools.getString("bind_confirm")
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (listener != null) {
                        listener!!.onBind(mIlAccount.text, mIlPassword.text)
                    }
                }
            })
        }
        // The button's background is replaced only when btn.png loads.
        val drawable = DrawableUtils.getDrawable(context, Icon.getIconPath("btn.png"))
        if (drawable != null) {
            button.setBackgroundDrawable(drawable)
        }
        return button
    }

    private fun createCenterView(): View {
        return createForgetPwd()
                .apply {
                    // WRAP_CONTENT together with RIGHT gravity puts the link at the right edge of
                    // the vertical column instead of stretching it across.
                    layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                            .apply { this.gravity = Gravity.RIGHT }
                }
    }

    private fun createForgetPwd(): TextView {
        return WordWrapTextView(context)
                .apply {
                    // white with zero alpha, i.e. transparent
                    setBackgroundColor(0xFFFFFF)
                    text = OSTools.getString("forget_pwd")
                    setPadding(0, getPx(15), 0, getPx(15))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            OSScreenUtils.getDesignPx(context, 24f).toFloat())
                    // This default is used unless forgetPwdColor is present. Unlike the other
                    // keys, only whether this key exists is checked, not whether its value is
                    // empty.
                    var color = -0xff4d01
                    if (gameResource != null) {
                        if (null != gameResource!!["forgetPwdColor"]) {
                            color = StringUtils.str2Hex(gameResource!!["forgetPwdColor"]).toInt()
                        }
                    }
                    setTextColor(color)
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (listener != null) {
                                listener!!.onForgetPwd()
                            }
                        }
                    })
                }
    }

    /**
     * Does nothing when there is no style map. In that case the field gets no input_bg background
     * and no clear icon. The inputTextSize value is parsed with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException before the clear icon is set.
     */
    private fun setInputGameRes(il: InputLayout) {
        if (gameResource != null) {
            val drawable = DrawableUtils.getDrawable(
                    context, Icon.getIconPath("input_bg.9.png"))
            if (drawable != null) {
                il.background = drawable
            }
            val hintColor = gameResource!!["inputHintColor"]
            if (!TextUtils.isEmpty(hintColor)) {
                il.setHintColor(StringUtils.str2Hex(hintColor).toInt())
            }
            val textColor = gameResource!!["inputTextColor"]
            if (!TextUtils.isEmpty(textColor)) {
                il.setTextColor(StringUtils.str2Hex(textColor).toInt())
            }
            val textSize = gameResource!!["inputTextSize"]
            if (!TextUtils.isEmpty(textSize)) {
                il.setTextSize(getPx(Integer.parseInt(textSize!!)))
            }
            il.setClearImage(Icon.getIconPath("sdk/image/mdkos/normal/clear.png"))
        }
    }

    /**
     * The click handlers read the listener each time they fire, so calling this before or after
     * the view is built works the same way. Passing null turns the callbacks off.
     */
    fun setBindListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * The callbacks through which the form reports its actions. onBind receives the account text
     * first and the password second, exactly as typed, since this class does no validation.
     */
    interface OnClickListener {
        fun onForgetPwd()
        fun onBind(username: String, password: String)
    }
}
