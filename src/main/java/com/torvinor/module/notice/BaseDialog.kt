/*
 * A full-screen Dialog base class, built on Theme_NoTitleBar_Fullscreen and tied to the activity
 * that hosts it. prepareWindow makes the window transparent, full-screen and hardware-accelerated,
 * and copies the activity's display-cutout mode onto it. In portrait with short-edge cutouts,
 * prepareWindow also measures the top safe inset after layout and passes it to the overridable
 * showSafeInsetHeight. onStart applies the current combo font to the whole window view tree, and
 * hideSystemUI sets the decor view's system UI visibility. Each member checks the companion m__m
 * and forwards to invocationDispatch with its own index when isRedirect returns true.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.WindowManager
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BaseDialog(
    activity: Activity
) : Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {

    companion object {
        /**
         * A single instance shared by every BaseDialog. Indexes 0 to 4 select which member is
         * redirected.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * The host activity from the constructor. prepareWindow reads its window cutout mode and its
     * resource configuration.
     */
    val activity: Activity = activity
        get() {
            val runtimeDirector2 = m__m
            if (runtimeDirector2 != null && runtimeDirector2.isRedirect(4)) {
                return runtimeDirector2.invocationDispatch(4, this, ArrayHelper.EMPTY) as Activity
            }
            return field
        }

    /**
     * The dialog's own window calls are null-safe, so without a window those settings are skipped.
     */
    internal fun prepareWindow() {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
            runtimeDirector2.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return
        }

        ComboLog.d("Preparing window layout for web view dialog.")
        // Color 0 is fully transparent, so the activity shows through wherever the dialog content
        // does not draw.
        window?.setBackgroundDrawable(ColorDrawable(0))
        // With FLAG_NOT_TOUCH_MODAL, touches outside the dialog window go to the windows behind
        // it.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val window = window
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window?.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        // 如果版本不低于28，设置显示刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Copying the activity's cutout mode makes the dialog lay out around a notch the same
            // way as the screen beneath it.
            val cutoutMode = this.activity.window?.attributes?.layoutInDisplayCutoutMode
            val attrs = window?.attributes
            if (attrs != null) {
                attrs.layoutInDisplayCutoutMode = cutoutMode!!
            }
            window?.attributes = attrs
            if (cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                    if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                        //获取刘海高度
                        window?.decorView?.post {
                            val displayCutout = window?.decorView?.rootWindowInsets?.displayCutout
                            if (displayCutout == null) {
                                //不存在刘海
                                ComboLog.e("cutout==null, is not notch screen")
                            } else {
                                //刘海屏，获取刘海高度
                                showSafeInsetHeight(displayCutout.safeInsetTop)
                            }
                        }
                    }
            }
        }
    }

    override fun onStart() {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(1)) {
            runtimeDirector2.invocationDispatch(1, this, ArrayHelper.EMPTY)
            return
        }
        // super.onStart runs first. The font is then applied on every start, so views added since
        // the last start get it too.
        super.onStart()
        val rootView = this.window?.decorView
        if (rootView != null) {
            val path: String = ComboFontManager.currentFontPath(rootView.context)
            Tools.applyFont(
                rootView, path,
                ComboFontManager.createTypeface(
                    rootView.context
                )
            )
        }
    }

    internal fun hideSystemUI() {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(2)) {
            runtimeDirector2.invocationDispatch(2, this, ArrayHelper.EMPTY)
            return
        }

        window?.decorView?.systemUiVisibility = 5894
    }

    /**
     * In this class it is called only from the posted cutout check in prepareWindow, and only when
     * a display cutout exists.
     */
    open fun showSafeInsetHeight(height: Int) {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(3)) {
            runtimeDirector2.invocationDispatch(3, this, height)
            return
        }

        ComboLog.d("show safe inset height :$height")
    }
}
