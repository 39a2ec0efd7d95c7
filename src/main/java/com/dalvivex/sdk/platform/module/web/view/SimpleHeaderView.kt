/*
 * Builds a fixed header row in a RelativeLayout: a back button pinned to the left, a centered
 * title, and a close button pinned to the right. The constructor creates all three children at
 * once. It sizes the tap areas by screen orientation, runs every dimension through getPx, and
 * wires each button click to the backListener or closeListener property. Those listeners are read
 * at click time, so they can be replaced after construction. setHeader later changes the text
 * through the title property stored in init. Each accessor and method first checks the companion
 * m__m director; when isRedirect reports its index, the call goes to invocationDispatch instead of
 * the local body.
 */
package com.dalvivex.sdk.platform.module.web.view

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.constants.Icon

/**
 * 带回退和关闭按钮的头部布局
 */

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    /**
     * Holds the title view created in init. setHeader writes through it, so setting it to null
     * turns setHeader into a no-op. Director index 4 is the getter and 5 the setter.
     */
    var title: TextView? = null
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                return runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as TextView?
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, value)
            } else {
                field = value
            }
        }

    /**
     * Runs on every back tap, and the default does nothing. The click handler reads this property
     * when tapped, so a lambda assigned after construction takes effect. Director indices are 0
     * (get) and 1 (set).
     */
    var backListener: () -> Unit = { }
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }

    /**
     * Runs on every close tap, read at click time like backListener. Director indices are 2 (get)
     * and 3 (set).
     */
    var closeListener: () -> Unit = { }
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as () -> Unit
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, value)
            } else {
                field = value
            }
        }

    init {
        val back = ImageView(context)
        val param: android.widget.RelativeLayout.LayoutParams

        // The back tap area is 82 design px wide in portrait and 114 in landscape, and fills the
        // header height in both.
        if (isScreenOriatationPortrait(context)) {
            param = android.widget.RelativeLayout.LayoutParams(getPx(82),
                    ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            param = android.widget.RelativeLayout.LayoutParams(getPx(114),
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // The CENTER_VERTICAL rule below is added to this same LayoutParams object, so it still
        // applies when the view is laid out.
        back.layoutParams = param
        // newClickedDrawable pairs the normal and pressed icons, both loaded at 34×34 design px.
        // CENTER_INSIDE keeps the icon centered in the wider tap area without enlarging it.
        back.setImageDrawable(DrawableUtils.newClickedDrawable(DrawableUtils.getDrawable(context,
                Icon.getIconPath("sdk/image/mdkos/normal/web_back.png"),
                getPx(34),
                getPx(34)),
                DrawableUtils.getDrawable(context,
                        Icon.getIconPath("sdk/image/mdkos/normal/web_back_pressed.png"),
                        getPx(34),
                        getPx(34))))
        back.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // backListener is looked up on each click rather than captured here.
        back.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                backListener()
            }
        })
        param.addRule(RelativeLayout.CENTER_VERTICAL)
        addView(back)

        // This local shadows the title property until it is stored in this.title below.
        val title = WordWrapTextView(context)
        // COMPLEX_UNIT_PX makes the already scaled size be used as raw pixels rather than being
        // scaled again as sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getPx(28).toFloat())
        // 0xFF333333 exceeds Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the low 32
        // bits, which gives the opaque ARGB color the TextView expects.
        title.setTextColor(0xFF333333.toInt())
        title.text = titleName
        title.gravity = Gravity.CENTER
        val titleParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        title.layoutParams = titleParam
        // The title is centered across the whole header, not between the buttons. A long title can
        // therefore extend under them.
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(title)
        this.title = title

        val close = ImageView(context)
        val closeParam: LayoutParams

        // The close tap area is 92 design px wide in portrait and 124 in landscape, each 10 more
        // than the back area.
        if (isScreenOriatationPortrait(context)) {
            closeParam = LayoutParams(getPx(92),
                    ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            closeParam = LayoutParams(getPx(124),
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        close.layoutParams = closeParam
        close.setImageDrawable(DrawableUtils.newClickedDrawable(DrawableUtils.getDrawable(context,
                Icon.getIconPath("sdk/image/mdkos/normal/web_close.png"),
                getPx(34),
                getPx(34)),
                DrawableUtils.getDrawable(context,
                        Icon.getIconPath("sdk/image/mdkos/normal/web_close_pressed.png"),
                        getPx(34),
                        getPx(34))))
        close.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // This pins close to the right edge. Because close is added after the title, it draws on
        // top where the two overlap.
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        closeParam.addRule(RelativeLayout.CENTER_VERTICAL)
        close.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                closeListener()
            }
        })
        addView(close)
    }

    /**
     * Replaces the shown title text; the director index is 6.
     */
    fun setHeader(header: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, header)
        } else {
            title?.text = header
        }
    }

    /**
     * Converts a design-pixel size through ScreenUtils.getDesignPx with this view's context. Every
     * size in init passes through here; the director index is 7.
     */
    private fun getPx(designPx: Int): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return runtimeDirector.invocationDispatch(7, this, designPx) as Int
        }
        return ScreenUtils.getDesignPx(context, designPx)
    }

    /**
     * Called only from init, so the button widths reflect the orientation at construction time.
     * Any value other than ORIENTATION_PORTRAIT counts as landscape. The director index is 8.
     */
    private fun isScreenOriatationPortrait(context: Context): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return runtimeDirector.invocationDispatch(8, this, context) as Boolean
        }
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
