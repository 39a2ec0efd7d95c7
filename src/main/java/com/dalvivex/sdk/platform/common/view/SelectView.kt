/*
 * Builds one row of an account list. An icon sits on the left, the account name and last-login
 * time are stacked beside it, and an action image sits at the right edge. The constructor builds
 * everything once. setContent and changeRightIcon later swap the text and drawables in place
 * without rebuilding the views. A click on the right image calls whatever function is in rightUnit
 * at that moment, so setRightClickListener can be called after construction. Colours come from
 * SdkConfig's per-class resource map, and every size passes through getPx.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon

/**
 * 提供账号列表样式
 */
class SelectView(
    context: Context,
    private val account: String = "",
    private val lastLoginTime: String = "",
    private val icon: String = Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png"),
    private val right: String = Icon.getIconPath("sdk/image/mdkos/normal/clear.png"),
    val stroke: Boolean = true
) : RelativeLayout(context) {
    var ivRight: ImageView? = null
    var ivIcon: ImageView? = null
    var tvAccount: TextView? = null
    var timeText: TextView? = null
    /**
     * Starts as a no-op so a click before any listener is set does nothing. It is only wired to a
     * click when the right icon is not the down or up arrow.
     */
    var rightUnit: () -> Unit = {}
    /**
     * Read in the field initializer, before init runs, so getAccountMsg can already use its colour
     * keys.
     */
    var resource: Map<String, String> =
        SdkConfig.getInstance().getCurrentGameResource(SelectView::class.java.name)

    init {
        // Setting a nine-patch background can replace these paddings with the image's own
        // paddings.
        setPadding(getPx(30), getPx(10), getPx(17), getPx(10))
        val drawable =
            DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdkos/normal/select_bg.9.png"))
        // The nine-patch image is preferred. Only when it fails to load is a RoundCorner drawn,
        // with or without an outline depending on stroke.
        if (drawable != null) {
            setBackgroundDrawable(drawable)
        } else {
            if (stroke) {
                setBackgroundDrawable(RoundCorner(context, -0x1, getPx(4), getPx(2), -0x19191a))
            } else {
                setBackgroundDrawable(RoundCorner(context, -0x1, 0, getPx(2), -0x19191a))
            }
        }

        ivIcon = ImageView(context)
        val paramsIcon = LayoutParams(getPx(50), getPx(50))
        // The id must be set so the text block can place itself RIGHT_OF this icon.
        ivIcon!!.id = (ID_ICON)
        ivIcon!!.layoutParams = (paramsIcon)
        paramsIcon.addRule(RelativeLayout.CENTER_VERTICAL)
        ivIcon!!.setImageDrawable(
            DrawableUtils.getDrawable(
                context, icon, getPx(50), getPx(50)
            )
        )
        addView(ivIcon)
        addView(getAccountMsg(account, lastLoginTime))

        ivRight = ImageView(context)
        ivRight!!.scaleType = (ImageView.ScaleType.CENTER_INSIDE)
        val paramsDown = LayoutParams(getPx(50), getPx(82))
        paramsDown.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        paramsDown.addRule(RelativeLayout.CENTER_VERTICAL)
        ivRight!!.layoutParams = (paramsDown)
        var iconSize: Int
        // The down and up arrows get a 20-unit icon and no click handler, because they only show
        // state. Any other right image gets 24 units and triggers rightUnit.
        if (Icon.getIconPath("sdk/image/mdkos/normal/select_down.png") == right
            || Icon.getIconPath("sdk/image/mdkos/normal/select_up.png") == right
        ) {
            iconSize = 20
        } else {
            iconSize = 24
            ivRight!!.setOnClickListener { rightUnit.invoke() }
        }
        val mDrawable = DrawableUtils.getDrawable(
            context,
            Icon.getIconPath("sdk/image/mdkos/normal/account_list_delete.png"), getPx(
                iconSize
            )
        )
        // For the default clear image, the list-delete image replaces it if it loads. So with the
        // defaults the row shows the delete image at getPx(24) and is clickable. Any other path is
        // loaded as given.
        if (mDrawable != null && right == Icon.getIconPath("sdk/image/mdkos/normal/clear.png")) {
            ivRight!!.setImageDrawable(mDrawable)
        } else {
            ivRight!!.setImageDrawable(
                DrawableUtils.getDrawable(
                    context, right, getPx(iconSize)
                )
            )
        }
        addView(ivRight)
        try {
            Tools.applyFont(this, SdkConfig.getInstance().fontsPath, ComboFontManager.createTypeface(context))
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * Always uses the 20-unit size, matching the arrow case in init, whatever the new icon is.
     */
    fun changeRightIcon(icon: String) {
        ivRight?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(20)))
    }

    /**
     * The click handler set in init reads rightUnit lazily, so replacing the function here takes
     * effect on the next click.
     */
    fun setRightClickListener(mItemRightUnit: () -> Unit) {
        rightUnit = mItemRightUnit
    }

    /**
     * Returns a vertical column: the account text on top, then a horizontal row with a clock image
     * and the time text. It also assigns tvAccount and timeText as a side effect.
     */
    private fun getAccountMsg(account: String, time: String): LinearLayout {
        val ll = LinearLayout(context)
        val paramsll = LayoutParams(-2, -2)
        ll.layoutParams = (paramsll)
        // Depends on ivIcon having ID_ICON and the column being added to this same RelativeLayout.
        paramsll.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        paramsll.addRule(RelativeLayout.CENTER_VERTICAL)
        ll.setPadding(getPx(30), 0, 0, 0)
        ll.orientation = LinearLayout.VERTICAL
        tvAccount = WordWrapTextView(context)
        val lpAccount = LinearLayout.LayoutParams(-2, -2)
        tvAccount!!.layoutParams = (lpAccount)
        tvAccount!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(26).toFloat())
        // The default -0xcccccd (0xFF333333) is kept unless the resource map has
        // account_msg_color.
        tvAccount!!.setTextColor(-0xcccccd)
        if (resource.containsKey("account_msg_color")) {
            tvAccount!!.setTextColor(StringUtils.str2Hex(resource["account_msg_color"]).toInt())
        }
        tvAccount!!.text = account
        // Removing font padding keeps the measured gap between name and time equal to the 13-unit
        // top margin.
        tvAccount!!.includeFontPadding = (false)
        ll.addView(tvAccount)

        val llt = LinearLayout(context)
        val paramTime = LinearLayout.LayoutParams(-2, -2)
        llt.layoutParams = (paramTime)
        paramTime.setMargins(0, getPx(13), 0, 0)
        ll.addView(llt)

        val ivTime = ImageView(context)
        val lpIvTime = LinearLayout.LayoutParams(getPx(18), getPx(18))
        lpIvTime.gravity = (Gravity.CENTER_VERTICAL)
        ivTime.setImageDrawable(
            DrawableUtils.getDrawable(
                context, Icon.getIconPath("sdk/image/mdkos/normal/select_time.png"), getPx(18), getPx(18)
            )
        )
        ivTime.layoutParams = (lpIvTime)
        llt.addView(ivTime)

        timeText = WordWrapTextView(context)
        val lpTvTime = LinearLayout.LayoutParams(-2, -2)
        lpTvTime.gravity = (Gravity.CENTER_VERTICAL)
        lpTvTime.setMargins(getPx(1), 0, 0, 0)
        timeText!!.text = (time)
        // The default here is -0x666667 (0xFF999999). If both colour keys are present, the time
        // ends up in time_msg_color, because that key is applied last.
        timeText!!.setTextColor(-0x666667)
        if (resource.containsKey("account_msg_color")) {
            timeText!!.setTextColor(StringUtils.str2Hex(resource["account_msg_color"]).toInt())
        }
        // time_msg_color 优先于 account_msg_color
        if (resource.containsKey("time_msg_color")) {
            timeText!!.setTextColor(StringUtils.str2Hex(resource["time_msg_color"]).toInt())
        }
        timeText!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(20).toFloat())
        timeText!!.layoutParams = (lpTvTime)
        timeText!!.gravity = (Gravity.TOP or Gravity.LEFT)
        timeText!!.includeFontPadding = (false)
        llt.addView(timeText)
        return ll
    }

    /**
     * Updates only the icon and the two texts. The right image and the click handling keep their
     * current state.
     */
    fun setContent(account: String, lastLoginTime: String, icon: String) {
        ivIcon?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(50), getPx(50)))
        tvAccount?.text = account
        timeText?.text = lastLoginTime
    }

    /**
     * Scales a design-size value to pixels for this view's context, for example getPx(50) for the
     * 50-unit icon square.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    companion object {
        /**
         * Only needs to be unique among this row's children, since it is used just for the
         * RIGHT_OF rule.
         */
        const val ID_ICON: Int = 0x0001 //以便根据id选择，设置margin
    }
}
