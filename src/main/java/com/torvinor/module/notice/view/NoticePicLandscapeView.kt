/*
 * Builds the landscape content of a picture notice dialog. init stores the picture url, the
 * uniwebview link, the id, the mode and two callbacks, and must run before createContentView reads
 * them. The picture is drawn over a dim backdrop, and only mode 3 adds a "no more interruptions
 * today" switch row under it. Loading is asynchronous and reports through onLoadResult. Both ways
 * of closing go through callback, which saves the switch's mark for today before calling
 * closeListener.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvinor.module.notice.NoticePicHandler
import com.torvinor.module.notice.constants.Icon
import com.torvinor.module.notice.utils.NoticeUtils
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.language.MultiLangManager

/**
 * Landscape content of a picture notice: the picture centred at the parent's height less MARGIN
 * above and below, its width following the picture's ratio; the rest works as in portrait.
 */
internal class NoticePicLandscapeView(private val activity: Activity, private val dialog: Dialog) :
    RelativeLayout(activity), INoticePicView {

    /**
     * id and mode stay null until init; url and uniwebview are lateinit, so building the view
     * before init throws.
     */
    private var id: Int? = null
    private lateinit var url: String
    private lateinit var uniwebview: String
    private var mode: Int? = null
    private var onLoadResult: ((Boolean) -> Unit)? = null
    private var closeListener: ((Boolean) -> Unit)? = null

    /**
     * Only createNoNotice sets it, so without the mode 3 row it stays null: nothing is recorded
     * and the outside-tap test adds no height.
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
        this.url = url
        this.uniwebview = uniwebview
        this.id = id
        this.mode = mode
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun createContentView(): View {
        val root = RelativeLayout(activity.applicationContext)
        root.layoutParams = ViewGroup.LayoutParams(-1, -1)
        // 0xb2000000 is black with alpha 178 of 255, a dim backdrop behind the picture.
        root.setBackgroundColor(0xb2000000.toInt())
        noticeImageView = createNoticeImage()
        root.addView(noticeImageView)
        if (mode == 3) {
            root.addView(createNoNotice())
        }
        return root
    }

    private fun createNoticeImage(): ImageView {
        val v = PicImageView(activity)
        v.id = ID_CONTENT
        // Wrap width and parent height less both margins; adjustViewBounds with FIT_CENTER makes
        // the width follow the picture's ratio.
        val params = LayoutParams(-2, -1)
        params.topMargin = getPx(MARGIN)
        params.bottomMargin = getPx(MARGIN)
        params.addRule(CENTER_HORIZONTAL)
        v.layoutParams = params
        v.adjustViewBounds = true
        v.scaleType = ImageView.ScaleType.FIT_CENTER
        Glide.with(activity.applicationContext)
            .load(url)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable?, transition: Transition<in Drawable>?) {
                    // A GIF loops forever and is started before it is shown; success is reported
                    // only after the drawable is set.
                    if (resource is GifDrawable) {
                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                        resource.start()
                    }
                    v.setImageDrawable(resource)
                    onLoadResult?.invoke(true)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onLoadResult?.invoke(false)
                }
            })
        // Each tap sends the uniwebview link to the game. A gamegoto link also closes:
        // callback(false) saves the switch, then the game gets notice_pic_close, then the dialog
        // is dismissed.
        v.setOnClickListener {
            InvokeNotify.notify("uniwebview", uniwebview)
            if (uniwebview.startsWith("uniwebview://gamegoto")) {
                callback(false)
                InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
                dialog.dismiss()
            }
        }
        return v
    }

    private fun createNoNotice(): View {
        val root = LinearLayout(activity)
        val rowParams = LayoutParams(-2, getPx(48))
        rowParams.addRule(ALIGN_LEFT, ID_CONTENT)
        rowParams.addRule(ALIGN_PARENT_BOTTOM)
        // The 48 px row aligns to the picture's left edge. Its bottom margin is MARGIN minus 52,
        // about 28 design px, so the row lies inside the 80 px gap below the picture.
        rowParams.bottomMargin = getPx(MARGIN) - getPx(52)
        root.layoutParams = rowParams
        noInterruptedImageView = PicImageView(activity).apply {
            setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                    DrawableUtils.getDrawable(activity, Icon.getIconPath(Icon.NOTICE_NOT_SHOW_UNSELECTED)),
                    DrawableUtils.getDrawable(activity, Icon.getIconPath(Icon.NOTICE_NOT_SHOW_SELECTED))
                )
            )
            layoutParams = LinearLayout.LayoutParams(getPx(48), getPx(48))
            // Each tap toggles the selected state; the selected drawable shows it, and
            // updateNoToday reads it at close.
            setOnClickListener { isSelected = !isSelected }
        }
        root.addView(noInterruptedImageView)
        val tv = StrokeTextView.create(
            activity, 11, Color.WHITE, MultiLangManager.getString("no_more_interruptions_today"),
            0xff89888b.toInt(), getPx(4)
        )
        tv.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
            leftMargin = getPx(12)
            gravity = Gravity.CENTER_VERTICAL
        }
        root.addView(tv)
        return root
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Only ACTION_UP is checked. For example, take a picture at y 80 with height 600 and a
            // 48 px row: a lift at rawY 728 stays open, while 729 dismisses and calls
            // callback(true). The event is never consumed.
            val it = noticeImageView
            // A tap outside the picture (and outside the switch row) closes the dialog.
            val outside = it == null || event.rawX < it.x || event.rawX > it.x + it.width || event.rawY < it.y ||
                event.rawY > it.y + it.height + (noInterruptedImageView?.height ?: 0)
            if (outside) {
                dialog.dismiss()
                callback(true)
            }
        }
        return false
    }

    override fun onBackPressed(): Boolean = true

    override fun imageView(): ImageView = noticeImageView!!

    override fun showSafeInsetHeight(height: Int) {
    }

    /**
     * real is true for a tap-outside close and false for a gamegoto close; the switch is saved
     * before the listener runs.
     */
    private fun callback(real: Boolean) {
        updateNoToday()
        closeListener?.invoke(real)
    }

    private fun updateNoToday() {
        val view = noInterruptedImageView ?: return
        // The mark is today's date plus the id; it is added to the handler's set, and the whole
        // set is written back.
        if (!view.isSelected || id == null) return
        val todaySet = NoticePicHandler.getInstance().getTodayPicShow()
        todaySet.add(NoticeUtils.getPicShowValue(id!!))
        NoticeUtils.updateTodaySet(context, todaySet)
    }

    private fun getPx(data: Int): Int = ScreenUtils.getDesignPx(activity, data)

    companion object {
        const val ID_CONTENT = 2
        const val MARGIN = 80
    }
}
