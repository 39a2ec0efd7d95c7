/*
 * Shows one agreement page full-screen in an ExWebView, choosing the page from the agreement_type
 * intent extra. Type 3 loads the URL passed in marketing_agreement_url, and any other type builds
 * its URL from UAContext through UADomain, as the getters in UAModule do. The activity sets up a
 * transparent, title-less, dialog-animated window, hides the keyboard on any touch, and re-hides
 * the system bars on each focus change. Each overridden method first asks m__m whether to
 * redirect; if so, it passes its index and arguments to invocationDispatch and skips its own body.
 */
package com.torvinor.module.ua

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView
import com.torvinor.support.base.BaseLifeCyleActivity
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 用户协议、隐私协议
 */
class WebActivity : BaseLifeCyleActivity() {

    companion object {
        /**
         * While this is null, every method here runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this,  savedInstanceState)
            return
        }
        // The theme is set before super.onCreate so that it takes effect when the window is
        // created.
        loadTheme()
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog) //设置窗口弹出动画
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        //点击窗口任意处收起软键盘
        this.window.run {
            decorView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    Tools.hideKeyboard(this@WebActivity)
                    // Returning true consumes the touch after the keyboard is hidden.
                    return true
                }
            })
        }
        StatusBarUtils.setTransparent(this)
        // A missing extra defaults to 1, the same type that the user-agreement URL getter passes.
        val agreement_type: Int = intent.getIntExtra("agreement_type", 1)

        val contentView : ExWebView = ExWebView(this, "")

        setContentView(contentView)

        if (agreement_type == 3) {
            val agreementUrl = intent.getStringExtra("marketing_agreement_url")
            // If the extra is absent, nothing is loaded and the web view stays empty.
            agreementUrl?.let { url ->
                contentView.webView.loadUrl(url)
            }
        }
        else {
            val channelId = UAContext.channelId.toString()
            val channel = if (channelId.isEmpty()) "0.0.0" else channelId
            contentView.webView.loadUrl(
                UADomain.getAgreementUrl(
                    type = agreement_type,
                    appId = UAContext.appId ?: "",
                    language =  UAContext.language,
                    channelId = channel,
                    biz = UAContext.gameBiz
                )
            )
        }

        LiuHaiScreenUtils.deal(this, true)
    }

    private fun loadTheme() {
        if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(1, this, ArrayHelper.EMPTY)
            return
        }
        if (intent != null) {
            setTheme(
                android.R.style.Theme_NoTitleBar_Fullscreen
            )
        } else {
            setTheme(
                android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (m__m != null && m__m!!.isRedirect(2)) {
            m__m!!.invocationDispatch(2, this, hasFocus)
            return
        }
        super.onWindowFocusChanged(hasFocus)
        // These flags are re-applied on each focus change so that, once focus returns, the content
        // again lays out under hidden status and navigation bars. Immersive sticky mode lets the
        // bars appear only briefly after a swipe.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

}
