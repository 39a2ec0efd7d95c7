/*
 * Builds one login-option entry: a RelativeLayout holding an icon with normal and pressed
 * drawables and a text label placed to the icon's right, whose colour changes while pressed. A
 * LoginViewType subclass supplies the icon paths, the label text (through OSTools.getString) and a
 * typeCode. Its TemplateLoginViewInfo, either Big or Small, supplies the icon size, scale type,
 * text size, colours and gap. The constructor reads all of these once, in init, so later changes
 * to the type or size objects do not alter a layout that already exists. Each accessor with a
 * body, and getPx, first asks its own class's m__m whether to dispatch before running its local
 * logic.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import kotlin.math.roundToInt

/**
 * The layout is built entirely in init from the two constructor arguments and has no other public
 * behaviour. Neither argument is kept as a property, so the chosen type cannot be read back from
 * the view afterwards.
 */
class MultipleLoginLayout(context: Context, type: LoginViewType) : RelativeLayout(context) {

    companion object {
        // Hotfix hook; when set, redirected members dispatch through it instead of running their own body
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Describes one login option. Subclasses fix the text, the two icon paths and the code. The
     * size template is chosen by whoever constructs the subclass, so the same option can be shown
     * at Big or Small scale.
     */
    abstract class LoginViewType(size: TemplateLoginViewInfo) {
        /**
         * The getter returns the constructor value unless LoginViewType.m__m redirects index 0.
         * Subclasses do not override size, so this one hook covers the size of every subclass.
         */
        val size: TemplateLoginViewInfo = size
            get() {
                val runtimeDirector = LoginViewType.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as TemplateLoginViewInfo
                } else {
                    field
                }
            }

        /**
         * The four abstract members are read by init in this order: iconPath, pressedIconPath,
         * noticeContent. typeCode is not read anywhere in this file.
         */
        abstract val noticeContent: String
        abstract val iconPath: String
        abstract val pressedIconPath: String
        abstract val typeCode: Int

        /**
         * This hook belongs to LoginViewType alone. Each subclass declares its own m__m, so
         * redirect index 0 here means size, while index 0 in a subclass means one of that
         * subclass's own members.
         */
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * The label comes from OSTools.getString("guest") and the icons come from the select_guest
     * images. The redirect indexes are iconPath 0, pressedIconPath 1, noticeContent 2 and typeCode
     * 3.
     */
    class Tourist(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override val noticeContent: String
            get() {
                val runtimeDirector = Tourist.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                } else {
                    OSTools.getString("guest")
                }
            }
        override val iconPath: String
            get() {
                val runtimeDirector = Tourist.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/select_guest.png")
                }
            }
        override val pressedIconPath: String
            get() {
                val runtimeDirector = Tourist.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/select_guest_pressed.png")
                }
            }
        /**
         * The redirected value is cast with `as Int`, so a dispatch result that is not an Int
         * fails the cast instead of falling back to 3.
         */
        override val typeCode: Int
            get() {
                val runtimeDirector = Tourist.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
                } else {
                    3
                }
            }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Uses the same index order as Tourist: iconPath 0, pressedIconPath 1, noticeContent 2,
     * typeCode 3. The default code here is 5.
     */
    class Facebook(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override val iconPath: String
            get() {
                val runtimeDirector = Facebook.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/facebook.png")
                }
            }
        override val pressedIconPath: String
            get() {
                val runtimeDirector = Facebook.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/facebook_pressed.png")
                }
            }
        override val noticeContent: String
            get() {
                val runtimeDirector = Facebook.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                } else {
                    OSTools.getString("facebook")
                }
            }
        override val typeCode: Int
            get() {
                val runtimeDirector = Facebook.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
                } else {
                    5
                }
            }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * The index order differs from the other subclasses: noticeContent is 0, iconPath 1,
     * pressedIconPath 2 and typeCode 3. Anyone configuring Google.m__m must use this mapping
     * rather than the one used for Tourist or Facebook.
     */
    class Google(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override val noticeContent: String
            get() {
                val runtimeDirector = Google.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                } else {
                    // Unlike the other subclasses, this one passes a capitalised key to
                    // OSTools.getString.
                    OSTools.getString("Google")
                }
            }
        override val iconPath: String
            get() {
                val runtimeDirector = Google.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/select_google.png")
                }
            }
        override val pressedIconPath: String
            get() {
                val runtimeDirector = Google.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/select_google_pressed.png")
                }
            }
        override val typeCode: Int
            get() {
                val runtimeDirector = Google.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
                } else {
                    4
                }
            }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Indexes: iconPath 0, pressedIconPath 1, noticeContent 2, typeCode 3. The default code is 6,
     * and the icon file names start with a capital letter.
     */
    class Twitter(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override val iconPath: String
            get() {
                val runtimeDirector = Twitter.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/Twitter.png")
                }
            }
        override val pressedIconPath: String
            get() {
                val runtimeDirector = Twitter.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/Twitter_pressed.png")
                }
            }
        override val noticeContent: String
            get() {
                val runtimeDirector = Twitter.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                } else {
                    OSTools.getString("twitter")
                }
            }
        override val typeCode: Int
            get() {
                val runtimeDirector = Twitter.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
                } else {
                    6
                }
            }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Same index layout as Twitter. Its icons are more.png and more_pressed.png, and its label is
     * OSTools.getString("more").
     */
    class More(size: TemplateLoginViewInfo) : LoginViewType(size) {
        override val iconPath: String
            get() {
                val runtimeDirector = More.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/more.png")
                }
            }
        override val pressedIconPath: String
            get() {
                val runtimeDirector = More.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                } else {
                    Icon.getIconPath("sdk/image/mdkos/normal/more_pressed.png")
                }
            }
        override val noticeContent: String
            get() {
                val runtimeDirector = More.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                } else {
                    OSTools.getString("more")
                }
            }
        /**
         * It returns -1000 unless redirected. Unlike the other options (3 to 6), this value lies
         * outside their small positive range.
         */
        override val typeCode: Int
            get() {
                val runtimeDirector = More.m__m
                return if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
                } else {
                    -1000
                }
            }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Sizing template for one entry. The icon dimensions, noticeSize and margin go through getPx
     * before use. noticeWidth and noticeHeight are passed to RelativeLayout.LayoutParams
     * unchanged.
     */
    interface TemplateLoginViewInfo {
        var iconWidth: Int
        var iconHeight: Int
        /**
         * Applied directly to the icon ImageView; both templates use FIT_CENTER.
         */
        var iconScaleType: ImageView.ScaleType
        /**
         * Both templates use -2, which is ViewGroup.LayoutParams.WRAP_CONTENT when passed to the
         * LayoutParams constructor. A positive value set here would be taken as raw pixels, with
         * no getPx conversion.
         */
        var noticeWidth: Int
        var noticeHeight: Int
        var noticeColor: Int
        var noticePressedColor: Int
        var noticeSize: Int
        var margin: Int

        /**
         * A Kotlin object is a single shared instance. Assigning any var on Big changes it for
         * every layout constructed afterwards that uses Big, not just one entry.
         */
        object Big : TemplateLoginViewInfo {
            /**
             * Getter indexes are even and setter indexes are odd, paired per property: iconWidth
             * 0/1, iconHeight 2/3, and so on up to margin 16/17. Small uses the same numbering on
             * its own hook.
             */
            override var iconWidth: Int = 80
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, value)
                        return
                    }
                    field = value
                }
            override var iconHeight: Int = 80
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                        runtimeDirector.invocationDispatch(3, this, value)
                        return
                    }
                    field = value
                }
            /**
             * Both Big and Small use FIT_CENTER, so the drawable is scaled inside the icon bounds
             * without cropping.
             */
            override var iconScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                        runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as ImageView.ScaleType
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                        runtimeDirector.invocationDispatch(5, this, value)
                        return
                    }
                    field = value
                }
            override var noticeWidth: Int = -2
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                        runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                        runtimeDirector.invocationDispatch(7, this, value)
                        return
                    }
                    field = value
                }
            override var noticeHeight: Int = -2
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                        runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                        runtimeDirector.invocationDispatch(9, this, value)
                        return
                    }
                    field = value
                }
            override var noticeColor: Int = -13421773
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
                        runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
                        runtimeDirector.invocationDispatch(11, this, value)
                        return
                    }
                    field = value
                }
            override var noticePressedColor: Int = 1295201075
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
                        runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
                        runtimeDirector.invocationDispatch(13, this, value)
                        return
                    }
                    field = value
                }
            /**
             * Passed through getPx and then applied with COMPLEX_UNIT_PX. Big's 32 against Small's
             * 24 scales the label by the same conversion used for the icons.
             */
            override var noticeSize: Int = 32
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
                        runtimeDirector.invocationDispatch(14, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
                        runtimeDirector.invocationDispatch(15, this, value)
                        return
                    }
                    field = value
                }
            /**
             * Becomes the label's left margin after getPx and roundToInt, giving the gap between
             * the icon and the text. Big uses 30, Small 15.
             */
            override var margin: Int = 30
                get() {
                    val runtimeDirector = Big.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
                        runtimeDirector.invocationDispatch(16, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Big.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
                        runtimeDirector.invocationDispatch(17, this, value)
                        return
                    }
                    field = value
                }

            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * Same property set and same redirect indexes as Big. It differs only in
         * iconWidth/iconHeight 50, noticeSize 24 and margin 15. The colours, WRAP_CONTENT text
         * bounds and scale type are the same.
         */
        object Small : TemplateLoginViewInfo {
            override var iconWidth: Int = 50
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, value)
                        return
                    }
                    field = value
                }
            override var iconHeight: Int = 50
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                        runtimeDirector.invocationDispatch(3, this, value)
                        return
                    }
                    field = value
                }
            override var iconScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                        runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as ImageView.ScaleType
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                        runtimeDirector.invocationDispatch(5, this, value)
                        return
                    }
                    field = value
                }
            override var noticeWidth: Int = -2
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                        runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                        runtimeDirector.invocationDispatch(7, this, value)
                        return
                    }
                    field = value
                }
            override var noticeHeight: Int = -2
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                        runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                        runtimeDirector.invocationDispatch(9, this, value)
                        return
                    }
                    field = value
                }
            override var noticeColor: Int = -13421773
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
                        runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
                        runtimeDirector.invocationDispatch(11, this, value)
                        return
                    }
                    field = value
                }
            override var noticePressedColor: Int = 1295201075
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
                        runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
                        runtimeDirector.invocationDispatch(13, this, value)
                        return
                    }
                    field = value
                }
            /**
             * Big uses 32; this smaller value keeps the label in proportion with the 50-unit icon.
             */
            override var noticeSize: Int = 24
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
                        runtimeDirector.invocationDispatch(14, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
                        runtimeDirector.invocationDispatch(15, this, value)
                        return
                    }
                    field = value
                }
            /**
             * Half of Big's 30, matching the smaller icon.
             */
            override var margin: Int = 15
                get() {
                    val runtimeDirector = Small.m__m
                    return if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
                        runtimeDirector.invocationDispatch(16, this, *ArrayHelper.EMPTY) as Int
                    } else {
                        field
                    }
                }
                set(value) {
                    val runtimeDirector = Small.m__m
                    if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
                        runtimeDirector.invocationDispatch(17, this, value)
                        return
                    }
                    field = value
                }

            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Converts a template value through ScreenUtils.getDesignPx using this view's context,
     * returned as a Float. Redirect index 0 on the outer m__m receives i as its argument. Callers
     * round the result in two different ways (toInt for icon bounds, roundToInt for the margin).
     */
    private fun getPx(i: Int): Float {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, i) as Float
        } else {
            ScreenUtils.getDesignPx(context, i).toFloat()
        }
    }

    /**
     * An instance field, not a companion constant. It is used as the icon's view id and as the
     * anchor of the label's RIGHT_OF rule. It only needs to be unique among this layout's own
     * children.
     */
    @JvmField
    val ID_ICON = 200

    /**
     * Runs when the object is constructed. The icon is built and added first, then the label,
     * which positions itself against the icon's id.
     */
    init {
        val sdkConfig = SdkConfig.getInstance()
        // The lookup key is the runtime class name of this layout. A missing entry leaves map
        // null, and the default colours from the size template are then used.
        val map = sdkConfig.gameResource[this::class.java.name] as Map<String, String>?
        val size = type.size
        // 构建图标控件
        val mIconResView = ImageView(context)
        // DrawableUtils.newSelector receives the normal drawable first and the pressed drawable
        // second. Both are loaded at the same getPx(iconWidth) by getPx(iconHeight) bounds, so the
        // two states share one size.
        mIconResView.setImageDrawable(
            DrawableUtils.newSelector(
                DrawableUtils.getDrawable(context, type.iconPath, getPx(size.iconWidth), getPx(size.iconHeight)),
                DrawableUtils.getDrawable(context, type.pressedIconPath, getPx(size.iconWidth), getPx(size.iconHeight))
            )
        )
        // toInt truncates: a getPx result of 79.6 gives a 79-pixel view, while the margin below
        // would round the same value to 80.
        val sLayoutParams = RelativeLayout.LayoutParams(getPx(size.iconWidth).toInt(), getPx(size.iconHeight).toInt())
        sLayoutParams.addRule(CENTER_VERTICAL)
        // The scale type comes from the template rather than being fixed, so Big and Small could
        // fit the drawable differently.
        mIconResView.scaleType = size.iconScaleType
        mIconResView.layoutParams = sLayoutParams
        // This id must be set before the label's RIGHT_OF rule refers to it. Both views must also
        // be children of this same RelativeLayout for the rule to resolve.
        mIconResView.id = ID_ICON
        // The icon is added first and is centred vertically. It sits at the left edge because it
        // has no horizontal rule.
        addView(mIconResView)

        // 构建描述文字控件
        val mNoticeContentTextView = WordWrapTextView(context)
        // The width and height are used as given, without getPx. With the templates' -2 values the
        // label wraps its text.
        val noticeTextParam = RelativeLayout.LayoutParams(size.noticeWidth, size.noticeHeight)
        mNoticeContentTextView.text = type.noticeContent
        var noticeColor = size.noticeColor
        var noticePressedColor = size.noticePressedColor
        // A full "0xAARRGGBB" game colour overrides the defaults; the pressed state keeps its RGB at alpha 0x4d
        if (map?.get("bottomBtnColor") != null) {
            // Only a value exactly 10 characters long is used. For "0xFF336699", substring(4)
            // drops the first four characters, leaving "336699", so the pressed colour is parsed
            // from "0x4d336699". A value of any other length keeps both template colours.
            if (map["bottomBtnColor"]!!.length == 10) {
                noticeColor = StringUtils.str2Hex(map["bottomBtnColor"]).toInt()
                noticePressedColor = StringUtils.str2Hex("0x4d" + map["bottomBtnColor"]!!.substring(4)).toInt()
            }
        }
        // ColorStateList returns the first state set that matches. The empty set matches any
        // state, so it must stay last; otherwise the pressed colour would never be chosen.
        mNoticeContentTextView.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(noticePressedColor, noticeColor)
            )
        )
        // The size is already converted by getPx, so COMPLEX_UNIT_PX stops the text from being
        // scaled a second time by density.
        mNoticeContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(size.noticeSize))
        // The label is placed right of the icon and centred vertically, so both views line up on
        // one horizontal axis whatever their heights.
        noticeTextParam.addRule(RIGHT_OF, ID_ICON)
        noticeTextParam.addRule(RelativeLayout.CENTER_VERTICAL)
        // Uses roundToInt, so with Big's margin of 30 the gap is getPx(30) rounded to the nearest
        // whole pixel.
        noticeTextParam.leftMargin = getPx(size.margin).roundToInt()
        mNoticeContentTextView.layoutParams = noticeTextParam
        // The label is added last. Because this layout has no click handling of its own, the
        // pressed colour and pressed icon only show when the layout or a parent handles touches.
        addView(mNoticeContentTextView)
    }
}
