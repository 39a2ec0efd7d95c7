/*
 * Builds the confirmation dialog in code as a centred vertical panel with an optional notice and
 * an optional row of two buttons. The element manager for Common.Confirm decides which parts
 * appear, and supplies their text and click actions. Colours and a custom button image come from
 * Resources.gameResource, with built-in values when a key is empty. All sizes are scaled through
 * ScreenUtils.getRealPx, and the font is applied only after the panel and its children have been
 * added.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * description: 确认弹窗布局
 */
internal class ConfirmLayout(context: Context) : RelativeLayout(context) {

    init {
        this.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val parentLayout = createParent()
        val elementsManager = ReplaceableUIManager.getInterfaceEvent("Common.Confirm").elementsManager()
        if (UPTools.checkElementVisibility(elementsManager, "Common.Confirm.Notice")) {
            parentLayout.addView(createTitle(elementsManager))
        }

        // One visibility check covers both button ids, so the row is either built with both
        // buttons or left out entirely. If the notice and the row are both hidden, the panel shows
        // only its padding and background.
        if (UPTools.checkElementVisibility(elementsManager,"Common.Confirm.LeftButton","Common.Confirm.RightButton")) {
            parentLayout.addView(createTwoButton(elementsManager))
        }

        addView(parentLayout)
        setFont()
    }

    /**
     * The panel has a fixed width of 560 scaled units and is centred in this wrap-content layout.
     * Its background is set only when the nine-patch loads. There is no bottom padding, so the
     * bottom spacing comes from the button row's 44-unit margin and disappears when the row is
     * hidden.
     */
    private fun createParent(): ViewGroup {
        val parentLayout = LinearLayout(context)
        parentLayout.orientation = LinearLayout.VERTICAL
        val rlParams = LayoutParams(ScreenUtils.getRealPx(context, 560), ViewGroup.LayoutParams.WRAP_CONTENT)
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        parentLayout.layoutParams = rlParams
        val bgTwo = DrawableUtils.getDrawable(context, "sdk/image/common/bg_two.9.png")
        if (bgTwo != null) {
            parentLayout.background = bgTwo
        }
        val padding = ScreenUtils.getRealPx(context, 30)
        parentLayout.setPadding(padding, ScreenUtils.getRealPx(context, 70), padding, 0)
        return parentLayout
    }

    private fun createTitle(elementsManager: IElementsManager): TextView {
        val confirmTitle = WordWrapTextView(context)
        val noticeElement = elementsManager.getElement("Common.Confirm.Notice")
        confirmTitle.text = noticeElement.text
        val titlePadding = ScreenUtils.getRealPx(context, 28)
        // The variable named titlePadding holds the text size here, which is 28 scaled units in
        // pixels.
        confirmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlePadding.toFloat())
        val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.gravity = Gravity.CENTER_HORIZONTAL
        confirmTitle.layoutParams = titleParams
        confirmTitle.gravity = Gravity.CENTER_HORIZONTAL
        val settings = Resources.gameResource
        val confirmTitleColor = settings["confirmTitleColor"]
        // A non-empty colour string is converted by StringUtils.str2Hex and narrowed to Int; a
        // missing or empty key uses the fixed fallback colour.
        if (!TextUtils.isEmpty(confirmTitleColor)) {
            confirmTitle.setTextColor(StringUtils.str2Hex(settings["confirmTitleColor"]).toInt())
        } else {
            confirmTitle.setTextColor(-0xcccccd)
        }
        return confirmTitle
    }

    /**
     * The row is 80 scaled units tall. Both buttons have weight 1, so they share the width
     * equally, and the 9-unit inner margin on each adds up to an 18-unit gap between them.
     */
    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        val twoBtnParent = LinearLayout(context)
        val twoBtnParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80))
        twoBtnParams.topMargin = ScreenUtils.getRealPx(context, 60)
        twoBtnParams.bottomMargin = ScreenUtils.getRealPx(context, 44)
        twoBtnParent.layoutParams = twoBtnParams
        val leftBtn = Button(context)
        // Clearing the state list animator removes the platform button's press elevation
        // animation, so the press state shows only through the drawables.
        leftBtn.stateListAnimator = null
        val leftBtnParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        leftBtnParams.rightMargin = ScreenUtils.getRealPx(context, 9)
        leftBtn.layoutParams = leftBtnParams
        val leftElement = elementsManager.getElement("Common.Confirm.LeftButton")
        leftBtn.text = leftElement.text
        val settings = Resources.gameResource
        val confirmExitColor = settings["confirmExitColor"]
        if (!TextUtils.isEmpty(confirmExitColor)) {
            leftBtn.setTextColor(StringUtils.str2Hex(settings["confirmExitColor"]).toInt())
        } else {
            leftBtn.setTextColor(-0xff3c01)
        }
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        leftBtn.gravity = Gravity.CENTER
        val bgPressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
        val bgNormal = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
        // The normal/pressed selector is used only when the pressed image loads. Otherwise the
        // plain normal image is used, and that image may itself be null.
        if (bgPressed != null) {
            leftBtn.background = DrawableUtils.newSelector(bgNormal, bgPressed) as Drawable
        } else {
            leftBtn.background = bgNormal
        }
        // The click handler passes an empty JSONObject and null; what happens next is decided
        // entirely by the element's invocation.
        leftBtn.setOnClickListener {
            // The element is fetched at click time.
            elementsManager.getElement("Common.Confirm.LeftButton").invocation.invoke(JSONObject(), null)
        }
        twoBtnParent.addView(leftBtn)
        val rightBtn = Button(context)
        rightBtn.stateListAnimator = null
        val rightBtnParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        rightBtnParams.leftMargin = ScreenUtils.getRealPx(context, 9)
        rightBtn.layoutParams = rightBtnParams
        // The right button reads confirmRereadColor and falls back to white, unlike the left
        // button's fixed fallback colour.
        val confirmRereadColor = settings["confirmRereadColor"]
        if (!TextUtils.isEmpty(confirmRereadColor)) {
            rightBtn.setTextColor(StringUtils.str2Hex(settings["confirmRereadColor"]).toInt())
        } else {
            rightBtn.setTextColor(Color.WHITE)
        }
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        rightBtn.gravity = Gravity.CENTER
        val pressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
        var normal = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn.9.png")
        var customerNormal: Drawable? = null
        // The confirmRereadBtn image replaces the default normal image only when the key is
        // non-empty and the image actually loads.
        if (settings != null) {
            val customerSelectBtnNormal = settings["confirmRereadBtn"]
            if (!customerSelectBtnNormal.isNullOrEmpty()) {
                customerNormal = DrawableUtils.getNineDrawable(context, settings["confirmRereadBtn"])
                if (customerNormal != null) {
                    normal = customerNormal
                }
            }
        }
        val bg: Drawable?
        if (pressed != null) {
            bg = DrawableUtils.newSelector(normal, pressed) as Drawable
            if (bg != null) {
                normal = bg
            }
        } else {
            bg = normal
        }
        if (pressed != null) {
            rightBtn.background = DrawableUtils.newSelector(normal, pressed) as Drawable
        } else {
            rightBtn.background = bg
        }
        rightBtn.setOnClickListener {
            elementsManager.getElement("Common.Confirm.RightButton").invocation.invoke(JSONObject(), null)
        }
        // The right element is looked up here for its text, and looked up again on every click.
        val rightElement = elementsManager.getElement("Common.Confirm.RightButton")
        rightBtn.text = rightElement.text
        twoBtnParent.addView(rightBtn)
        return twoBtnParent
    }

    /**
     * The font path depends on the current UAContext.language. Any exception while resolving or
     * applying the font is only logged at debug level, and the view is kept as built.
     */
    private fun setFont() {
        try {
            val temPath = getFontEntirePath(this.context, UAContext.language)
            Tools.applyFont(this, temPath, ComboFontManager.createTypeface(context), null)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }
}
