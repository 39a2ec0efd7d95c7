/*
 * Builds a centered white rounded card of fixed 560 design width. It stacks, top to bottom, an
 * optional row of up to three clickable title icons, a centered wrapping message and one
 * full-width button per label. The constructor stores both listeners and then calls init. init
 * creates the card, adds the children through the create methods and finally applies the
 * configured font to the whole tree. Every method can be taken over by the companion
 * RuntimeDirector through its own index from 0 to 4, which skips the body.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.config.SdkConfig

class TipsLayout: RelativeLayout {
    /**
     * Extra touch margin in design units. Icon boxes grow by 4 × EXT_AREA around the 24-unit icon,
     * and the card's right padding is cut by 2 × EXT_AREA, which the text and buttons take back as
     * right margin.
     */
    @JvmField
    val EXT_AREA = 10

    @JvmField
    val titleClickListener: TitleClickListener?
    @JvmField
    val multipleButtonClickListener: MultipleButtonClickListener?

    interface TitleClickListener {
        // Called from the left, centered and right icon boxes of the title row; a slot whose icon
        // path is empty has no box, so its callback never fires.
        fun onLeft()
        fun onMid()
        fun onRight()
    }

    interface MultipleButtonClickListener {
        /**
         * Receives the clicked button itself, so one listener can tell the buttons apart by
         * instance or text.
         */
        fun onClick(button: MainStyleButton)
    }

    constructor(context: Context, leftIconPath: String, midIconPath: String, rightIconPath: String,
                tipsText: String, titleClickListener: TitleClickListener?,
                multipleButtonClickListener: MultipleButtonClickListener?, btnsText: Array<out String>?) : super(context) {
        // Both listeners are stored before init builds the views. The click lambdas read these
        // fields only when clicked, and a null listener makes clicks do nothing.
        this.titleClickListener = titleClickListener
        this.multipleButtonClickListener = multipleButtonClickListener
        this.init(leftIconPath, midIconPath, rightIconPath, tipsText, btnsText)
    }

    fun init(leftIconPath: String, midIconPath: String, rightIconPath: String, tipsText: String, btnsText: Array<out String>?) {
        if (m__m != null && m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, leftIconPath, midIconPath, rightIconPath, tipsText, btnsText)
            return
        }
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = getPx(30)
            // 30 - 2×10 gives 10 units of right padding. The children restore the balance: the
            // text has 30+45 on the left and 10+65 on the right, and the buttons have 30 on the
            // left and 10+20 on the right.
            val paddingHorizontal = getPx(30 - EXT_AREA * 2)
            setPadding(padding, 0, paddingHorizontal, getPx(40))

            // This width matches the window width that TipsDialog sets, and the card is centered
            // in this RelativeLayout.
            val linearParams = RelativeLayout.LayoutParams(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT)
            linearParams.addRule(CENTER_IN_PARENT)
            setBackgroundDrawable(RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(context, 4f)))
            layoutParams = linearParams

            //title view
            addView(createTitleView(leftIconPath, midIconPath, rightIconPath))
            addView(createTipsTextView(tipsText))

            // The list is empty when no labels were given; the card then ends with the text and
            // the 40-unit bottom padding.
            val buttons: List<MainStyleButton?> = createButtons(btnsText)
            if (buttons.isNotEmpty()) {
                for (btn in buttons) {
                    addView(btn)
                }
            }
        }
        addView(linearLayout)
        // The font is applied after all children are added, so the whole tree is covered. It is
        // skipped when fontsPath is empty, and any exception is printed and swallowed so the
        // layout still shows.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(this, SdkConfig.getInstance()
                        .fontsPath, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getPx(dp: Int): Int {
        return if (m__m != null && m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, dp) as Int
        } else ScreenUtils.getDesignPx(context, dp)
    }

    private fun createTitleView(leftIconPath: String, midIconPath: String, rightIconPath: String): RelativeLayout {
        if (m__m != null && m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(2, this, leftIconPath, midIconPath, rightIconPath) as RelativeLayout
        }

        val titleLayout = RelativeLayout(context)
        titleLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The index in this list fixes both the slot position and the callback: 0 is left, 1 is
        // centered and 2 is right. An empty path leaves its slot out without moving the others, so
        // the middle icon stays centered.
        val icons = mutableListOf(leftIconPath, midIconPath, rightIconPath)
        for (i in icons.indices) {
            val path = icons[i]
            if (!TextUtils.isEmpty(path)) {
                val iconImg = ImageView(context)
                iconImg.setImageDrawable(DrawableUtils.getDrawable(context, path, getPx(24), getPx(24)))
                val imgParams = RelativeLayout.LayoutParams(getPx(24), getPx(24)).apply {
                    addRule(CENTER_IN_PARENT)
                }
                iconImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
                iconImg.layoutParams = imgParams

                val box = RelativeLayout(context)
                // Alpha is zero, so the box is fully transparent and serves only as a larger touch
                // target.
                box.setBackgroundColor(0x00FFFFFF)
                // The box is 4×10+24 = 64 units square, with the 24-unit icon centered, which
                // gives 20 units of extra touch area on each side.
                var boxParams = RelativeLayout.LayoutParams(getPx(4 * EXT_AREA + 24), getPx(4 * EXT_AREA + 24))
                if (i == 0) {
                    boxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                } else if (i == 1) {
                    boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                } else if (i == 2) {
                    boxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                // i is captured per iteration, so each box calls only its own callback.
                box.setOnClickListener {
                    when (i) {
                        0 -> titleClickListener?.onLeft()
                        1 -> titleClickListener?.onMid()
                        2 -> titleClickListener?.onRight()
                    }
                }
                box.layoutParams = boxParams
                box.addView(iconImg)
                titleLayout.addView(box)
            }
        }
        return titleLayout
    }

    private fun createTipsTextView(tipsText: String): TextView {
        if (m__m != null && m__m?.isRedirect(3) == true) {
            return m__m?.invocationDispatch(3, this, tipsText) as TextView
        }

        val tips = WordWrapTextView(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The left margin is 45 units, and the right margin of 20+45 = 65 makes up for the card's
        // reduced right padding.
        val margin = getPx(30 + 15)

        params.apply {
            leftMargin = margin
            rightMargin = getPx(EXT_AREA * 2 + 45)
        }
        tips.gravity = Gravity.CENTER
        tips.layoutParams = params
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat());
        tips.setTextColor(-0xcccccd)
        tips.text = tipsText
        return tips
    }

    private fun createButtons(btnsText: Array<out String>?): List<MainStyleButton> {
        if (m__m != null && m__m?.isRedirect(4) == true) {
            return m__m?.invocationDispatch(4, this, btnsText) as List<MainStyleButton>
        }

        val buttons: MutableList<MainStyleButton> = ArrayList<MainStyleButton>()
        // Null or empty labels give an empty list, so no buttons are added.
        if (btnsText == null || btnsText.isEmpty()) {
            return buttons
        }

        for (btnText in btnsText) {
            val button = MainStyleButton(context).apply {
                // The 78-unit height and the 40-unit top margin go straight to ScreenUtils with
                // float values, so, unlike the right margin, they do not pass through getPx and
                // its redirect at index 1.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f))
                params.apply {
                    topMargin = ScreenUtils.getDesignPx(context, 40f)
                    rightMargin = getPx(2 * EXT_AREA)
                }
                this.layoutParams = params
                this.text = btnText
                // this@apply is the button being built, so the listener receives the exact button
                // clicked; duplicate labels still produce separate buttons.
                this.setOnClickListener { multipleButtonClickListener?.onClick(this@apply) }
            }
            buttons.add(button)
        }
        return buttons
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
