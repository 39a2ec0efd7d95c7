/*
 * Builds a two-line panel: one line for a device mode and one for a login time, each a single-line
 * text view truncated with an ellipsis. Both views are created in the constructor, so the getters
 * can use `!!` safely once construction finishes. Callers fill in the text through those getters.
 * Text colours come from the per-class resource map in SdkConfig, with fixed greys as fallbacks.
 * The font is applied last, after both children have been added.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.dalvivex.sdk.platform.config.SdkConfig

class DeviceInfoView(context: Context) : RelativeLayout(context) {
    /**
     * Used both as the first view's id and as the anchor for the second view's BELOW rule, so the
     * two uses must stay in step.
     */
    val ID_DEVICE_MODE: Int = 0x0001
    private var deviceModeView: TextView? = null
    private var loginTimeView: TextView? = null
    fun getDeviceModeView(): TextView {
        return deviceModeView!!
    }

    fun getLoginTimeView(): TextView {
        return loginTimeView!!
    }

    init {
        // The map is keyed by this class's name. A missing or empty colour key means the
        // hard-coded fallback colour is used.
        val resource: Map<String?, String?> = SdkConfig.getInstance().getCurrentGameResource(DeviceInfoView::class.java.name)

        // deviceModeView
        deviceModeView = WordWrapTextView(context)
        val modeParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        (deviceModeView as WordWrapTextView).id = (ID_DEVICE_MODE)
        (deviceModeView as WordWrapTextView).layoutParams = (modeParams)
        (deviceModeView as WordWrapTextView).setTextColor(
            if (!TextUtils.isEmpty(resource["deviceModeInfoColor"])) StringUtils.str2Hex(resource["deviceModeInfoColor"]).toInt() else -0xcccccd)
        (deviceModeView as WordWrapTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        (deviceModeView as WordWrapTextView).maxLines = (1)
        (deviceModeView as WordWrapTextView).ellipsize = (TextUtils.TruncateAt.END)
        addView(deviceModeView)

        // loginTimeView
        loginTimeView = WordWrapTextView(context)
        val loginTimeViewParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The margin goes through getDesignPx, so the 5-unit gap scales the same way as the text
        // size.
        loginTimeViewParams.topMargin = ScreenUtils.getDesignPx(context, 5f)
        (loginTimeView as WordWrapTextView).layoutParams = (loginTimeViewParams)
        // The rule is added after the params were assigned to the view, which still works because
        // the view holds this same params object.
        loginTimeViewParams.addRule(BELOW, ID_DEVICE_MODE)
        loginTimeView!!.setTextColor(
            if (!TextUtils.isEmpty(resource["loginTimeViewColor"])) StringUtils.str2Hex(resource["loginTimeViewColor"]).toInt() else -0x333334)
        loginTimeView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ScreenUtils.getDesignPx(context, Text.SIZE_24).toFloat()
        )
        (loginTimeView as WordWrapTextView).maxLines = (1)
        (loginTimeView as WordWrapTextView).ellipsize = (TextUtils.TruncateAt.END)
        addView(loginTimeView)

        // 动态应用字体
        try {
            // Any exception while creating or applying the typeface is only logged at debug level,
            // so the view is still built.
            Tools.applyFont(this, SdkConfig.getInstance().fontsPath, ComboFontManager.createTypeface(context))
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }
}
