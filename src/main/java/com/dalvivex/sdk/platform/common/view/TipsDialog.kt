/*
 * Shows a TipsLayout inside an AlertDialog window. The constructor builds the layout right away
 * from the icon paths, text, listeners and button labels. onCreate then installs it as content and
 * sizes the window. Each time the window gains focus, the decor view switches to sticky immersive
 * full screen. Every method first asks the shared companion RuntimeDirector whether its index is
 * redirected; if so, the call goes to invocationDispatch and the body is skipped.
 */
package com.dalvivex.sdk.platform.common.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.torvinor.support.base.utils.WindowUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.utils.ScreenUtils

class TipsDialog constructor(
    context: Context,
    leftIconPath: String,
    midIconPath: String,
    rightIconPath: String,
    tipsText: String,
    titleClickListener: TipsLayout.TitleClickListener?,
    multipleButtonClickListener: TipsLayout.MultipleButtonClickListener?,
    vararg btnsText: String
) : AlertDialog(context) {

    @JvmField
    var mLayout: TipsLayout

    init {
        // The layout is built in init rather than in onCreate, so mLayout exists as soon as the
        // dialog is constructed; the vararg labels arrive as an array, which may be empty.
        mLayout = TipsLayout(context, leftIconPath, midIconPath, rightIconPath, tipsText, titleClickListener, multipleButtonClickListener, btnsText)
    }

    //设置主内容布局
    override fun onCreate(savedInstanceState: Bundle?) {
        if (m__m != null && m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        val win = window!!
        WindowUtils.onWindowCreate(win)
        // This runs after setContentView. The width is the same 560 design units that TipsLayout
        // gives its card, and the height follows the content.
        window!!.setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (m__m != null && m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, hasFocus)
            return
        }
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView: View = window!!.decorView
            // The flags are reapplied on every focus gain because the system can clear them, for
            // example after the user swipes the bars back in; this hides the status and navigation
            // bars again.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    private fun getPx(dp: Int): Int {
        return if (m__m != null && m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, dp) as Int
        } else ScreenUtils.getDesignPx(context, dp)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
