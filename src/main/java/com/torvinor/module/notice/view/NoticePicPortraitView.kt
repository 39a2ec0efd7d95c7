/*
 * Builds a full-screen portrait popup that shows one remotely loaded notice picture over a
 * translucent black backdrop, inside a Dialog the caller owns. The caller must call init first to
 * store the URL, link string, id, mode and callbacks, and then createContentView to build the
 * views. The picture's height is set only after Glide delivers the drawable and a layout pass
 * runs. Taps on the picture forward the link string and taps outside it dismiss the dialog;
 * closing goes through callback, which saves the "not today" choice before calling closeListener.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.NoticePicHandler
import com.torvinor.module.notice.constants.Icon
import com.torvinor.module.notice.utils.NoticeUtils
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.language.MultiLangManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Each method first asks the static m__m whether its index is redirected, and if so returns
 * whatever invocationDispatch gives instead of running its own body.
 */
internal class NoticePicPortraitView(private val activity: Activity, private val dialog: Dialog) :
    RelativeLayout(activity), INoticePicView {

    /**
     * Stays null until init runs; updateNoToday saves nothing while it is null.
     */
    private var id: Int? = null

    /**
     * Because url and uniwebview are lateinit, building the image or clicking it before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    private lateinit var uniwebview: String
    private var mode: Int? = null
    /**
     * Gets true once the drawable has been set on the image, and false when Glide reports a failed
     * load.
     */
    var onLoadResult: ((Boolean) -> Unit)? = null
    var closeListener: ((Boolean) -> Unit)? = null
    /**
     * Once outside code sets this to true, callback returns at once, so neither the today-set
     * update nor closeListener runs.
     */
    var isCallback: Boolean = false

    /**
     * Stays null unless mode was 3 when the content was built; onTouchEvent and updateNoToday
     * branch on that null.
     */
    private var noInterruptedImageView: PicImageView? = null
    private var noticeImageView: ImageView? = null
    override fun init(
        url: String,
        uniwebview: String,
        id: Int,
        mode: Int,
        onLoadResult: (result: Boolean) -> Unit,
        closeListener: (result: Boolean) -> Unit
    ) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(
                0,
                this,
                url,
                uniwebview,
                id,
                mode,
                onLoadResult,
                closeListener
            )
            return
        }
        // Only stores values; no view is built until createContentView is called.
        this.url = url
        this.uniwebview = uniwebview
        this.id = id
        this.mode = mode
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun createContentView(): View {
        if (m__m?.isRedirect(1) == true) {
            return m__m?.invocationDispatch(
                1,
                this,
                ArrayHelper.EMPTY
            ) as View
        }
        // The -1 sizes fill the parent, and the alpha byte 0xb2 of 0xff makes the black backdrop
        // about 70% opaque.
        val root = RelativeLayout(activity.applicationContext)
        root.layoutParams = ViewGroup.LayoutParams(-1, -1)
        root.setBackgroundColor(0xb2000000.toInt())
        // Kept in a field so that onTouchEvent and imageView can reach the picture later.
        noticeImageView = createNoticeImage()
        root.addView(noticeImageView)
        // mode 3 shows the "no more interruptions today" switch
        if (mode == 3) {
            root.addView(createNoNotice())
        }
        return root
    }

    private fun createNoticeImage(): ImageView {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(
                2,
                this,
                ArrayHelper.EMPTY
            ) as ImageView
        }
        // ID_CONTENT lets the switch row anchor itself below this view; the height wraps until the
        // layout listener sets it.
        val v = PicImageView(activity)
        v.id = ID_CONTENT
        val layoutParams = LayoutParams(-1, -2)
        layoutParams.bottomMargin = getPx(MARGIN)
        v.layoutParams = layoutParams
        v.scaleType = ImageView.ScaleType.FIT_XY
        // The load is asynchronous, so the view is returned and added before any drawable arrives.
        Glide.with(activity.applicationContext)
            .load(url)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable?,
                    transition: Transition<in Drawable>?
                ) {
                    ComboLog.d("onResourceReady:" + resource?.intrinsicWidth + "|" + resource?.intrinsicHeight)
                    // An animated GIF is made to loop forever and is started by hand before it is
                    // set on the view.
                    if (resource is GifDrawable) {
                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                        resource.start()
                    }
                    v.setImageDrawable(resource)

                    // The parent's height is known only after layout, so sizing waits for a global
                    // layout pass.
                    v.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val params = v.layoutParams as LayoutParams
                            var targetW = params.width
                            val parent = v.parent as ViewGroup
                            val parentH = parent.height
                            resource?.let {
                                if (it.intrinsicWidth != 0) {
                                    // targetW is used as the height: it scales the screen width by
                                    // the image's aspect ratio, e.g. a 1080 px screen and a
                                    // 600x400 image give 1080*400/600 = 720.
                                    targetW = ScreenUtils.getScreenWidth(context) * it.intrinsicHeight / it.intrinsicWidth
                                    // If getPx(MARGIN) were 80 and parentH 1920, the cap would be
                                    // 1760; a taller result is clamped to it and center-cropped.
                                    if (targetW > parentH - getPx(MARGIN) * 2) {
                                        targetW = parentH - getPx(MARGIN) * 2
                                        v.scaleType = ImageView.ScaleType.CENTER_CROP
                                    }
                                }
                            }
                            // Centres vertically and then lifts the image by 5% of the parent:
                            // (1920-720)>>1 = 600, minus 96 gives 504, but never less than one
                            // MARGIN.
                            var topM = (parentH - targetW) shr 1
                            topM -= (parentH * 0.05).toInt()
                            params.topMargin = if (topM < getPx(MARGIN)) getPx(MARGIN) else topM
                            params.height = targetW
                            v.layoutParams = params
                            // Removing the listener makes the sizing run only once; otherwise each
                            // requestLayout would fire it again.
                            v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            v.requestLayout()
                        }
                    })

                    // Reported right after the listener is registered, before the sizing has run.
                    onLoadResult?.invoke(true)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    ComboLog.d("onLoadFailed:" + url)
                    onLoadResult?.invoke(false)
                }
            })
        v.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //点击内容
                InvokeNotify.notify("uniwebview", uniwebview)
                // Only links with this prefix close the popup; any other link is sent to
                // InvokeNotify while the popup stays open.
                if (uniwebview.startsWith("uniwebview://gamegoto")) {
                    // Passes false, unlike the outside-tap path, so closeListener can tell a
                    // link-driven close from a dismissal.
                    callback(false)
                    InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
                    dialog.dismiss()
                }
            }
        })
        return v
    }

    private fun createNoNotice(): View {
        if (m__m?.isRedirect(3) == true) {
            return m__m?.invocationDispatch(
                3,
                this,
                ArrayHelper.EMPTY
            ) as View
        }
        val root = LinearLayout(activity)
        // The row is 48 design px tall and anchored left-aligned below the picture; the negative
        // top margin pulls it up over the picture's bottom edge.
        val layoutParams = LayoutParams(-2, getPx(48))
        root.layoutParams = layoutParams
        layoutParams.addRule(ALIGN_LEFT, ID_CONTENT)
        layoutParams.addRule(BELOW, ID_CONTENT)
        layoutParams.leftMargin = getPx(26)
        layoutParams.topMargin = getPx(-76)
        noInterruptedImageView = PicImageView(activity)
        val vlp = LinearLayout.LayoutParams(getPx(48), getPx(48))
        // A selected-state drawable, so toggling isSelected swaps between the normal and selected
        // icons.
        noInterruptedImageView?.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    activity,
                    Icon.getIconPath("popimage_no_disturb_normal.png")
                ),
                DrawableUtils.getDrawable(
                    activity,
                    Icon.getIconPath("popimage_no_disturb_selected.png")
                )
            )
        )
        noInterruptedImageView?.layoutParams = vlp
        noInterruptedImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only this selection state is read by updateNoToday when the popup closes.
                noInterruptedImageView!!.isSelected = !noInterruptedImageView!!.isSelected
            }
        })
        root.addView(noInterruptedImageView)

        val tv = StrokeTextView.create(
            activity,
            11,
            Color.WHITE,
            MultiLangManager.getString("no_more_interruptions_today"),
            0xff89888b.toInt(),
            getPx(4)
        )
        val tvLL = LinearLayout.LayoutParams(-2, -2)
        tvLL.leftMargin = getPx(12)
        tvLL.gravity = Gravity.CENTER_VERTICAL
        tv.layoutParams = tvLL
        root.addView(tv)
        return root
    }

    private fun createCloseImage(): ImageView {
        if (m__m?.isRedirect(4) == true) {
            return m__m?.invocationDispatch(
                4,
                this,
                ArrayHelper.EMPTY
            ) as ImageView
        }
        val view = ImageView(activity)
        val layoutParams = LayoutParams(getPx(58), getPx(58))
        view.layoutParams = layoutParams
        layoutParams.addRule(CENTER_HORIZONTAL)
        layoutParams.addRule(ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = getPx(139)
        view.layoutParams = layoutParams
        view.background =
            DrawableUtils.getDrawable(
                activity,
                Icon.getIconPath("popimage_close.png"),
                getPx(58), getPx(58)
            )
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                callback(true)
            }
        })
        return view
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (m__m?.isRedirect(5) == true) {
            return m__m?.invocationDispatch(
                5,
                this,
                event
            ) as Boolean
        }
        // Only ACTION_UP is handled, with raw screen coordinates compared against the picture's x,
        // y and size.
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                noticeImageView?.let {
                    // When the switch row exists, the hit area reaches one row height below the
                    // picture, so taps on the switch do not close the popup.
                    val touchHeight = if (noInterruptedImageView != null) {
                        event.rawY > it.y + it.height + noInterruptedImageView!!.height
                    } else {
                        event.rawY > it.y + it.height
                    }
                    if (event.rawX < it.x || event.rawX > it.x + it.width || event.rawY < it.y || touchHeight) {
                        dialog.dismiss()
                        callback(true)
                    }
                } ?: dialog.dismiss().also { callback(true) }
            }
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        if (m__m?.isRedirect(6) == true) {
            return m__m?.invocationDispatch(
                6,
                this,
                ArrayHelper.EMPTY
            ) as Boolean
        }
        // Without a redirect this reports true and takes no other action.
        return true
    }

    override fun imageView(): ImageView {
        if (m__m?.isRedirect(8) == true) {
            return m__m?.invocationDispatch(
                8,
                this,
                ArrayHelper.EMPTY
            ) as ImageView
        }
        // Throws NullPointerException if createContentView has not run yet.
        return noticeImageView!!
    }

    private fun callback(real: Boolean) {
        if (m__m?.isRedirect(9) == true) {
            m__m?.invocationDispatch(
                9,
                this,
                real
            )
            return
        }
        // Returns at once while isCallback is true, so the today-set update and the listener are
        // skipped together.
        if (isCallback) {
            return
        }
        // The "not today" choice is saved before the listener runs, so the listener already sees
        // the updated set.
        updateNoToday()
        closeListener?.invoke(real)
    }

    override fun showSafeInsetHeight(height: Int) {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(
                7,
                this,
                height
            )
            return
        }
    }

    private fun updateNoToday() {
        if (m__m?.isRedirect(10) == true) {
            m__m?.invocationDispatch(
                10,
                this,
                ArrayHelper.EMPTY
            )
            return
        }
        // Does nothing when there is no switch, when the switch is not selected, or when no id was
        // given.
        noInterruptedImageView?.let {
            if (!it.isSelected) {
                return
            }
            if (id == null) {
                return
            }
            // Adds this picture's value to the handler's today set and writes the whole set back
            // through NoticeUtils.
            val todaySet = NoticePicHandler.getInstance().getTodayPicShow()
            todaySet.add(NoticeUtils.getPicShowValue(id!!))
            NoticeUtils.updateTodaySet(context, todaySet)
        }
    }

    internal fun getPx(data: Int): Int {
        if (m__m?.isRedirect(11) == true) {
            return m__m?.invocationDispatch(
                11,
                this,
                data
            ) as Int
        }
        // Converts design units to pixels through ScreenUtils; the factor of 1 leaves the result
        // unchanged.
        return 1 * ScreenUtils.getDesignPx(activity, data)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * The view id given to the picture, used by the switch row's ALIGN_LEFT and BELOW rules.
         */
        const val ID_CONTENT = 2
        /**
         * In design units, converted through getPx wherever it sets margins or the height cap.
         */
        const val MARGIN = 80
    }
}
