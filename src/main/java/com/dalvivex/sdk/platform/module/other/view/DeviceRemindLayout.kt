/*
 * Builds a vertical panel that lists the devices in a ListDevicesEntity and offers two choices,
 * which are passed to an Action listener. getContentView takes the entity from exts[0] and picks a
 * background from SdkConfig. It then adds six children in a fixed order: title, suggestion, list
 * label, device list, bind button and dismiss text. Every method first checks the companion m__m:
 * when it is set and isRedirect returns true for that method's own index (0 to 8), the result of
 * invocationDispatch is returned in place of the method's body. The click handlers read action
 * only when a click happens, so the listener can be assigned after the view is built.
 */
package com.dalvivex.sdk.platform.module.other.view

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvinor.support.base.Text
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.adapter.DeviceInfoAdapter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.MaxHeightLinearLayout
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.ListDevicesEntity

class DeviceRemindLayout(context: Context, entity: ListDevicesEntity) : SimpleLayout(
    context,
    false,
    true,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    entity
) {

    companion object {
        // Hotfix redirect hook, looked up by name at runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Listener for the two clickable children; both handlers use a safe call, so while this is
     * null, clicks do nothing. When index 0 or 1 is redirected, reads or writes bypass the backing
     * field entirely.
     */
    var action: Action? = null
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Action?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * notRemind comes from the text made by createDeviceKnowButton and bindEmail from the button
     * made by createBindButton; neither call passes arguments, so the implementer must already
     * hold any state it needs.
     */
    interface Action {
        fun notRemind()

        fun bindEmail()
    }

    public override fun getContentView(vararg exts: Any?): View {

        m__m?.let {
            if (it.isRedirect(2)) {
                // Unlike the no-argument methods, the whole exts array is passed as one argument
                // rather than spread.
                return it.invocationDispatch(2, this, exts) as View
            }
        }
        // exts must hold a ListDevicesEntity at index 0; an empty array throws an index exception
        // and any other type throws ClassCastException.
        val entity = exts[0] as ListDevicesEntity
        // isTemple chooses the asset: the default case loads bg.png at the full layout height, the
        // other loads height_460.png at the layout height divided by 1.19.
        val drawable = if (!SdkConfig.getInstance().initConfig.isTemple) {
            DrawableUtils.getDrawable(
                context, Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context)
            )
        } else {
            DrawableUtils.getDrawable(
                context, Icon.getIconPath("height_460.png"), ScreenUtils.getLayoutWidth(context),
                ScreenUtils.getLayoutHeight(context) / 1.19f
            )
        }
        // If no drawable is returned, the parent keeps whatever background it already had.
        if (drawable != null) {
            parent.background = drawable
        }

        val contentLayout = MaxHeightLinearLayout(context, ScreenUtils.getDesignPx(context, 510.0f))
        contentLayout.orientation = LinearLayout.VERTICAL
        val lp =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        // Margins are 40 on the sides and 30 top and bottom, scaled through getPx.
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        lp.topMargin = getPx(30)
        lp.bottomMargin = getPx(30)
        contentLayout.layoutParams = lp


        // The order of addView is the top-to-bottom order on screen; a change here reorders the
        // panel.
        contentLayout.addView(createTitle())

        contentLayout.addView(createSuggest())

        contentLayout.addView(createLoginDeviceInfoTips())

        contentLayout.addView(createLoginDeviceInfo(entity))

        contentLayout.addView(createBindButton())

        contentLayout.addView(createDeviceKnowButton())

        return contentLayout
    }

    private fun createTitle(): TextView {

        m__m?.let {
            if (it.isRedirect(3)) {
                return it.invocationDispatch(3, this, *ArrayHelper.EMPTY) as TextView
            }
        }
        val tvTips = WordWrapTextView(context)
        val tipsLP = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tvTips.layoutParams = tipsLP
        // colors is looked up by this class's name; a null or empty noticeColor entry falls back
        // to the fixed literal below.
        val colors = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        tvTips.setTextColor(
            if (!TextUtils.isEmpty(
                    colors["noticeColor"]
                )
            ) {
                StringUtils.str2Hex(colors["noticeColor"]).toInt()
            } else 0xFF333333.toInt()
        )
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvTips.text = OSTools.getString("other_device_title")
        // Caps the title at two lines so long translations cannot push the list down further.
        tvTips.maxLines = 2
        return tvTips
    }

    private fun createSuggest(): TextView {

        m__m?.let {
            if (it.isRedirect(4)) {
                return it.invocationDispatch(4, this, *ArrayHelper.EMPTY) as TextView
            }
        }
        val tvTips2 = WordWrapTextView(context)
        val tipsLP2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Same style as the title, with a 5 design px gap to separate the two texts.
        tipsLP2.topMargin = ScreenUtils.getDesignPx(context, 5.0f)
        tvTips2.layoutParams = tipsLP2
        val colors = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        tvTips2.setTextColor(
            if (!TextUtils.isEmpty(
                    colors["noticeColor"]
                )
            ) {
                StringUtils.str2Hex(colors["noticeColor"]).toInt()
            } else 0xFF333333.toInt()
        )
        tvTips2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvTips2.text = OSTools.getString("other_device_suggest")
        tvTips2.maxLines = 2
        return tvTips2
    }

    private fun createLoginDeviceInfoTips(): TextView {

        m__m?.let {
            if (it.isRedirect(5)) {
                return it.invocationDispatch(5, this, *ArrayHelper.EMPTY) as TextView
            }
        }
        val tvTips2 = WordWrapTextView(context)
        val tipsLP2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The larger 30 design px gap and the smaller SIZE_24 text set this label apart from the
        // two texts above; it uses its own color key with a lighter fallback.
        tipsLP2.topMargin = ScreenUtils.getDesignPx(context, 30.0f)
        tvTips2.layoutParams = tipsLP2
        val configParam = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        tvTips2.setTextColor(
            if (!TextUtils.isEmpty(
                    configParam["loginDeviceInfoColor"]
                )
            ) StringUtils.str2Hex(configParam["loginDeviceInfoColor"]).toInt()
            else 0xFFCCCCCC.toInt()
        )
        tvTips2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvTips2.text = OSTools.getString("other_device_login_device_info")
        tvTips2.maxLines = 2
        return tvTips2
    }

    private fun createLoginDeviceInfo(entity: ListDevicesEntity): RecyclerView {

        m__m?.let {
            if (it.isRedirect(6)) {
                return it.invocationDispatch(6, this, entity) as RecyclerView
            }
        }
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A height of 0 with weight 1 gives the list only the space the fixed children leave in
        // contentLayout, so a long list scrolls inside that space instead of pushing the buttons
        // off.
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1F
        )
        lp.topMargin = ScreenUtils.getDesignPx(context, 20.0f)
        recyclerView.layoutParams = lp

        // The adapter gets entity.devices directly; any later change to that list only shows after
        // the adapter is notified.
        val adapter = DeviceInfoAdapter(context, entity.devices)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // With three items, the top offsets are 0, 20 and 20 design px; the list's own 20
            // design px top margin supplies the gap above the first item.
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Spacing above every item except the first
                if (parent.getChildAdapterPosition(view) != 0) {
                    // ItemDecoration has no context of its own, so the outer layout's context is
                    // named explicitly.
                    outRect.top = ScreenUtils.getDesignPx(this@DeviceRemindLayout.context, 20f)
                }
            }
        })
        return recyclerView
    }

    private fun createBindButton(): MainStyleButton {

        m__m?.let {
            if (it.isRedirect(7)) {
                return it.invocationDispatch(7, this, *ArrayHelper.EMPTY) as MainStyleButton
            }
        }
        val bindButton = MainStyleButton(context)
        val bindLP = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 80F)
        )
        // Fixed height of 80 design px and a 27 design px gap below the list.
        bindLP.topMargin = ScreenUtils.getDesignPx(context,27f)
        bindButton.layoutParams = bindLP
        bindButton.setText(OSTools.getString("bind_email_oversea"))
        bindButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // action is read when the click happens, so a listener set or replaced after
                // creation still receives the call.
                action?.bindEmail()
            }
        })
        return bindButton
    }

    private fun createDeviceKnowButton(): TextView {

        m__m?.let {
            if (it.isRedirect(8)) {
                return it.invocationDispatch(8, this, *ArrayHelper.EMPTY) as TextView
            }
        }
        val tvKnow = WordWrapTextView(context)
        val knowLP = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        knowLP.topMargin = ScreenUtils.getDesignPx(context, 30.0f)
        // Width is WRAP_CONTENT, so CENTER_HORIZONTAL centres the text itself inside the vertical
        // layout.
        knowLP.gravity = Gravity.CENTER_HORIZONTAL
        tvKnow.layoutParams = knowLP
        val colors = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        // deviceKnowColor is read the same way as the other colors, with its own fallback literal.
        val colorKnow =
            if (!TextUtils.isEmpty(
                    colors["deviceKnowColor"]
                )
            ) StringUtils.str2Hex(colors["deviceKnowColor"]).toInt()
            else 0xFF00C3FF.toInt()
        tvKnow.setClickable(true)
        tvKnow.setTextColor(colorKnow)
        tvKnow.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvKnow.text = OSTools.getString("other_device_know")
        // One line only, since this is a short link-style label under the button.
        tvKnow.maxLines = 1

        tvKnow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // No-op while action is null; the panel does not close itself here, so the
                // listener must handle dismissal.
                action?.notRemind()
            }
        })
        return tvKnow
    }


}
