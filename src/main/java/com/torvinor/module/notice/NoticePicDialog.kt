/*
 * Shows one picture notice in a dialog whose content comes from a portrait or landscape view,
 * chosen once from the activity's orientation at construction. The view reports load results,
 * which set isReady and are passed to onLoadResult along with the dialog. It also reports close
 * requests, which go to whatever listener setCloseListener installed. Touch, back and safe-inset
 * events are handed to the same view, and show keeps the system UI hidden while the window appears
 * and can report the picture's id to NoticePicHandler as consumed.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import com.torvinor.module.notice.view.INoticePicView
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.module.notice.view.NoticePicPortraitView

internal class NoticePicDialog(
    activity: Activity,
    private val url: String,
    uniwebview: String,
    private val id: Int,
    private val mode: Int,
    private val onLoadResult: (success: Boolean, dialog: NoticePicDialog) -> Unit
) : BaseDialog(activity) {
    /**
     * Set by the view's load result and by setReady.
     */
    private var isReady = false
    /**
     * Null until setCloseListener is called; a close request that arrives before then is dropped.
     */
    private var closeListener: ((onlyClose: Boolean) -> Unit)? = null

    /**
     * Assigned in init on both branches and never set back to null here, so the !! uses below
     * hold.
     */
    private var noticePicView: INoticePicView? = null

    init {
        val orientation = activity.resources.configuration.orientation

        // Orientation is read only once; rotating later does not swap the portrait and landscape
        // views.
        noticePicView = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 纵屏
            NoticePicPortraitView(activity, this)
        } else {
            // 横屏
            NoticePicLandscapeView(activity, this)
        }

        noticePicView?.init(
            url, uniwebview, id, mode,
            { success ->
                isReady = success
                onLoadResult(success, this)
            },
            { onlyClose ->
                closeListener?.invoke(onlyClose)
            }
        )
        // The view must be initialised before this step, since createContentView asks it for its
        // content.
        prepareWindow()
        setContentView(createContentView())
        hideSystemUI()
    }

    fun showWithAnimator() {
        val imageView: ImageView = noticePicView!!.imageView()
        // The image is visible for the 300 ms fade from 0 to 1 and the scale from 0.9 to 1. It
        // is also set visible on end or on cancel.
        imageView.visibility = View.VISIBLE
        val alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f)
        val scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.9f, 1f)
        val scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.9f, 1f)
        val animatorSet = AnimatorSet()
        // All three animators take the set's 300 ms duration and start together.
        animatorSet.duration = 300
        animatorSet.playTogether(alpha, scaleX, scaleY)
        animatorSet.addListener(object : Animator.AnimatorListener {

            override fun onAnimationEnd(animation: Animator) {
                imageView.visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                imageView.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
    }

    fun getId(): Int {
        return id
    }

    fun getMode(): Int {
        return mode
    }

    fun getUrl(): String {
        return url
    }

    fun isReady(): Boolean {
        return isReady
    }

    fun setReady(ready: Boolean) {
        isReady = ready
    }

    fun setCloseListener(listener: (onlyClose: Boolean) -> Unit) {
        this.closeListener = listener
    }

    fun show(consume: Boolean) {
        super.show()
        // FLAG_NOT_FOCUSABLE is set so the window shows without taking focus while hideSystemUI
        // runs, then it is cleared so the dialog can receive input again.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        hideSystemUI()
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // With consume false the dialog is shown without reporting its id to NoticePicHandler.
        if (consume) {
            NoticePicHandler.getInstance().consumeAlertPic(id)
        }
    }

    private fun createContentView(): View {
        if (noticePicView != null) {
            val view: View? = noticePicView!!.createContentView()
            if (view != null) {
                return view
            }
        }
        // Fallback when the view returns null: an empty RelativeLayout built on the application
        // context.
        return RelativeLayout(activity.applicationContext)
    }

    override fun showSafeInsetHeight(height: Int) {
        super.showSafeInsetHeight(height)
        // The base dialog handles the inset first, then the view.
        noticePicView?.showSafeInsetHeight(height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches go to the view; the result is false when there is no view.
        return noticePicView?.onTouchEvent(event) ?: false
    }

    override fun onBackPressed() {
        // The view gets the back press first, and the dialog's own back handling runs only when
        // the view returns false.
        if (noticePicView != null && !noticePicView!!.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
