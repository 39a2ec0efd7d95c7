/*
 * Builds a fixed-width panel, centred in this view, that holds a message above a row of two
 * buttons. Every size is given in design units and scaled through getPx. A click on either button
 * calls leftCallback or rightCallback. Those properties are read only at click time, so a caller
 * can assign them after construction. Entries in config_combo.json can override the default text
 * colours. The font is applied last, over the finished tree.
 */
package com.torvinor.module.platform.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo

@SuppressLint("ViewConstructor")
class EnsureTwoBtnLayout(context: Context, val notice: String, val leftBtn: String, val rightBtn: String) : RelativeLayout(context) {

    /**
     * Defaults to a no-op, so a click before assignment does nothing.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}

    init {
        // Runs after the callback properties above are initialised, because Kotlin runs property
        // initialisers and init blocks in declaration order.
        init(notice, leftBtn, rightBtn)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(notice: String, leftText: String, rightText: String) {
        val resLayout = LinearLayout(context)
        resLayout.orientation = LinearLayout.VERTICAL

        // Padding in design units: 40 on each side, 70 on top and 52 at the bottom.
        resLayout.setPadding(getPx(40), getPx(70), getPx(40), getPx(52))
        // The panel is 580 design units wide, so its content is 580 - 40 - 40 = 500 units wide.
        val resLayoutParams = LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        resLayoutParams.addRule(CENTER_IN_PARENT)
        // An appId of 1 selects bg.9.png, and any other value selects bg_two.9.png.
        if (SDKInfo.getEnvInfo().appId == 1) {
            resLayout.setBackgroundDrawable(DrawableUtils.getNineDrawable(context, "sdk/image/common/bg.9.png"))
        } else {
            resLayout.setBackgroundDrawable(DrawableUtils.getNineDrawable(context, "sdk/image/common/bg_two.9.png"))
        }
        resLayout.layoutParams = resLayoutParams
        val noticeView = TextView(context)
        noticeView.gravity = Gravity.CENTER
        noticeView.text = notice
        noticeView.setTextColor(0xFF333333.toInt())
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        resLayout.addView(noticeView)
        // Read after the default colour is set, so a notice_color entry in the config replaces
        // 0xFF333333.
        val map = Tools.getConfigMapJson(context, "config_combo.json")
        if (map.containsKey("notice_color")) {
            noticeView.setTextColor(StringUtils.str2Hex(map["notice_color"]).toInt())
        }
        // The button row is added after the notice, so it sits below it in the vertical layout.
        val v = createBottomView(leftText, rightText)
        resLayout.addView(v)
        addView(resLayout)
        // Called once every child is in place, so anything applyFont does to the tree under this
        // view also reaches the texts and buttons.
        setFont()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createBottomView(leftText: String, rightText: String): RelativeLayout {
        val bottomLayout = RelativeLayout(context)
        // The row is 70 units high, and its 74-unit top margin separates it from the notice.
        val bottomLayoutLP = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(70))
        bottomLayoutLP.topMargin = getPx(74)
        bottomLayout.layoutParams = bottomLayoutLP

        val cancel = TextView(context)
        // The cancel view has no alignment rule, so it sits at the row's left edge. Two 230-unit
        // buttons in the 500-unit content width leave a 40-unit gap between them.
        cancel.layoutParams = LayoutParams(getPx(230), getPx(70))
        cancel.setTextColor(0xFF00C3FF.toInt())
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        cancel.gravity = Gravity.CENTER
        cancel.text = leftText
        // Without a pressed image the plain frame is used. Otherwise a selector is built from the
        // frame and pressed images, so the button changes look when touched.
        if (DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png") == null) {
            cancel.background = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
        } else {
            cancel.background = DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png"),
                DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
            )
        }
        // stateListAnimator only exists from API 21. Setting it to null removes any state-driven
        // animation on the view.
        if (Build.VERSION.SDK_INT >= 21) {
            cancel.stateListAnimator = null
        }
        bottomLayout.addView(cancel)
        cancel.setOnClickListener {
            leftCallback()
        }

        val ensure = MainStyleButton(context)
        val ensureLayoutParams = LayoutParams(getPx(230), getPx(70))
        ensureLayoutParams.addRule(ALIGN_PARENT_RIGHT)
        ensure.layoutParams = ensureLayoutParams
        ensure.text = rightText
        ensure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        bottomLayout.addView(ensure)
        ensure.setOnClickListener {
            rightCallback()
        }
        cancel.setTextColor(0xFF00C3FF.toInt())
        // The config is read again here because these colours are set on the buttons. The
        // cancel_color and ensure_color entries are applied last, so they override the defaults.
        val map = Tools.getConfigMapJson(context, "config_combo.json")
        if (map.containsKey("cancel_color")) {
            cancel.setTextColor(StringUtils.str2Hex(map["cancel_color"]).toInt())
        }
        if (map.containsKey("ensure_color")) {
            ensure.setTextColor(StringUtils.str2Hex(map["ensure_color"]).toInt())
        }
        return bottomLayout
    }

    /**
     * 根据文档中给的设计稿宽度按比例打到屏幕
     */
    private fun getPx(i: Int): Int {
        return ScreenUtils.getDesignPx(context, i)
    }

    /**
     * If font loading throws, the error is logged and the views keep their current typeface.
     */
    private fun setFont() {
        try {
            com.landaRen.support.utils.Tools.applyFont(
                this, getFontEntirePath(
                    context,
                    SDKInfo.getCallerInfo().language
                ),
                ComboFontManager.createTypeface(context)
            )
        } catch (e: Exception) {
            ComboLog.w("platform set font error", e)
        }
    }
}
