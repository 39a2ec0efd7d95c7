/*
 * Shows an announcement web page inside a dialog and keeps the page hidden until both the page and
 * its load progress report completion. The constructor first builds an encrypted cookie from the
 * app, channel and login data. It then installs a web client that tracks load state and fatal
 * errors, loads the URL, and registers JavaScript bridges. A main-thread Runnable walks three
 * steps. After 500 ms it shows a loading indicator, after one more second it reveals the page if
 * ready, and otherwise after 15 more seconds it gives up and dismisses. Red-point changes and
 * report URLs that arrive while the dialog is hidden are kept in fields and replayed by reshow.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.dalvivex.sdk.platform.module.web.webclient.BaseWebClient
import com.dalvivex.sdk.platform.module.web.webclient.BaseWebClient.Companion.URL_KEY
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.js.AnnounceImportantRedPointBridge
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.ProgressCallback
import com.torvinor.support.basewebview.VideoEnabledWebView
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.basewebview.js.JsFactory
import com.torvinor.support.basewebview.track.FPSTimer
import com.torvinor.support.basewebview.track.WebViewTracker
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient
import org.json.JSONObject

/**
 * When isShow is false the dialog can load in the background: startAni returns early and the
 * step-three timeout dismisses without a toast, until reshow sets the flag to true.
 */
class NoticeDialog constructor(activity: Activity, private val url: String?, private var isShow: Boolean = true) : BaseDialog(activity) {
    companion object {
        /**
         * RSA public key used when the cookie is built to encrypt the JSON of app, channel and
         * login data.
         */
        const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArzCajZY2W4+t+96j9JM6\n" +
                "os6RtMTappWyuE3Wc3OWE2mmsZA/fiKL2WGPAv+qhb25fzjQNGoxpziTF19KQp8u\n" +
                "clL1/PhW/ofGdg2x81z/vxppvlMrrHweouY+wCOwl43LCCYDuf+4T1y2Q50oNf15\n" +
                "BCTxbDQXh4xeH3uDwju8iAk6SLNZ4WPbCqx1FZfI+VZgLq6XB2HXa+M0ANBPTpMA\n" +
                "UMxE+i8HjI/4l4L/GK5l+Fqq3oNx1ZxgwvEg3D77PMsCd1XmtX7C8U7vTPOGWDkq\n" +
                "7XAmtDVRQp5RGw9EVvX5wGCf4DSrLhWZqQYrG85UvxSHUn+XnGeEljOfO150LLsT\n" +
                "ewIDAQAB"
        /**
         * States of the callback Runnable: waiting for the loading indicator, waiting after it
         * appeared, and waiting for the final timeout.
         */
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3
        const val LOADING_TIME = 500L // loading弹出时机
        const val LONGEST_TIME = 15000L // 最长等待时间
        const val WAIT_TIME = 1000L // 等待时间
        const val ANI_TIME = 300L // 动画时间
        const val ANNOUNCE_REQUEST = "announceRequest"
        const val ANNOUNCE_RED_POINT = "announceRedPoint"
        const val ANNOUNCE_IMPORTANT_RED_POINT = "announceImportantRedPoint"
        const val CLOSE = "close"
    }


    lateinit var webView: ExWebView

    /**
     * Set when the page reports red point state "false" while the dialog is not showing, so reshow
     * can send the notification later.
     */
    var isDisMissRedPoint = false
    var isImportantRedPointDismissed = false
    /**
     * Set by a fatal load error and cleared when a new URL starts loading; while set,
     * onPageFinished ignores completion and reshow refuses to show.
     */
    private var isError = false
    /**
     * Makes the reveal happen at most once per dialog.
     */
    var isAniShow = false
    val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Volatile because it is written from web client callbacks and read by the Runnable and
     * progress handler; reset on each new page start.
     */
    @Volatile
    private var isPageFinsh = false

    @Volatile
    var isProgressFinish = false

    private val webClient: BaseWebClient
    /**
     * Report URLs from "announce_req" links that arrived while the dialog was hidden; reshow sends
     * and clears them.
     */
    val cacheReportUrlFromH5: MutableList<String> = ArrayList()

    /**
     * 当前打开的webView唯一标识
     */
    val launchWebViewID: String = WebViewTracker.generateWebViewId()

    /**
     * webView跟踪类型
     */
    private var webViewTrackType = 1

    var fpsTimer: FPSTimer? = null

    //第一次加载时候的alert控制
    @Volatile
    private var step = STEP_ONE

    /**
     * Returns without showing when the last load failed. Otherwise it replays deferred red-point
     * notifications and queued reports before showing. It starts the reveal only if the page and
     * progress both already finished; if not, the pending Runnable or the load callbacks reveal it
     * later.
     */
    fun reshow() {
        if (isError) {
            ComboLog.d("load cache login url failed")
            return
        }
        isShow = true
        if (isDisMissRedPoint) {
            InvokeNotify.notify("notice_red_point", "false")
        }

        if (isImportantRedPointDismissed) {
            InvokeNotify.notify("notice_important_red_point", "false")
        }

        // Each cached URL is sent fire-and-forget with an empty callback; clearing the list keeps
        // a later reshow from sending them again.
        if (cacheReportUrlFromH5.isNotEmpty()) {
            for (url in cacheReportUrlFromH5) {
                NetClient.Builder().build().url(url).enqueue(CommonCallback.EMPTY)
            }
            cacheReportUrlFromH5.clear()
        }
        show()
        if (isPageFinsh && isProgressFinish) {
            startAni()
        }

    }

    override fun show() {
        // The window stays non-focusable across super.show and hideSystemUI, then becomes
        // focusable again; this common pattern keeps showing the dialog from bringing back system
        // bars.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        hideSystemUI()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Frame timing runs only while shown; dismiss closes the timer.
        fpsTimer?.startTimer()
    }

    override fun dismiss() {
        super.dismiss()
        fpsTimer?.closeTimer()
    }

    init {
        prepareWindow()
        // 构建参数
        val info = JSONObject()
        // With no login data, open_id and combo_token are sent as empty strings.
        info.put("app_id", ConfigCenter.currentConfig().appId)
        info.put("channel_id", ConfigCenter.currentConfig().channelId)
        val loginData = MHYCombo.accountModule()?.getLoginData()
        info.put("open_id", loginData?.openId ?: "")
        info.put("combo_token", loginData?.token ?: "")

        CookieManager.getInstance().setAcceptCookie(true)
        WebViewTracker.beforeWebViewClick(launchWebViewID, webViewTrackType)
        webClient = object: BaseWebClient() {
            // Last URL whose start was handled, used to drop repeated start events for the same
            // URL.
            private var currentUrl: String? = null
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                ComboLog.d("onPageStarted:$url")
                //webcontent load每次都会 这里只处理一下重复
                if(url == currentUrl) {
                    return
                }
                ComboLog.d("onPageStarted1:$url")
                currentUrl = url

                // A new URL resets every load flag and the step, so a page that errored can be
                // retried.
                isError = false
                isProgressFinish = false
                isPageFinsh = false
                step = STEP_ONE
                super.onPageStarted(view, url, favicon)
                // Removing first keeps a single chain of the Runnable pending; it restarts at
                // STEP_ONE with the 500 ms delay.
                mMainHandler.removeCallbacks(callback)
                mMainHandler.postDelayed(callback, LOADING_TIME)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                ComboLog.d("onPageFinished:$url")
                // After an error the page is never marked finished, so this path cannot reveal it.
                if (isError) {
                    return
                }
                isPageFinsh = true
                // During STEP_TWO the loading indicator has just appeared and its one-second wait
                // is running; the Runnable then checks both flags, so the indicator stays up at
                // least WAIT_TIME.
                if (step != STEP_TWO) {
                    if (isProgressFinish) {
                        mMainHandler.removeCallbacks(callback)
                        startAni()
                    }
                }
                WebViewTracker.performance(webView, launchWebViewID, webViewTrackType)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                val url = request?.url?.toString()
                val netExist = NetUtils.isNetworkAvailable(view?.context)
                ComboLog.w("onReceivedError:${request?.url},${request?.isForMainFrame},$netExist")
                // With a network, only main-frame errors and failures of .css/.js URLs containing
                // "bundle_" or "vendors_" are fatal. For example, ".../vendors_a.js" failing sets
                // isError while ".../logo.png" is ignored. Without a network every error is fatal.
                if (netExist) {
                    if (request != null && request.isForMainFrame) {
                        // 主页面出错
                    } else if (url?.endsWith("css") == true || url?.endsWith("js") == true) {
                        // js、css
                        url ?: return
                        if (!url.contains("bundle_") && !url.contains("vendors_")) {
                            return
                        }
                    } else {
                        // 其他资源出错忽略
                        return
                    }
                }
                // If the dialog is hidden, nothing is shown; the flag makes a later reshow refuse.
                isError = true

                // 弹出提示 关闭页面
                if (this@NoticeDialog.isShowing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                    mMainHandler.removeCallbacks(callback)
                    this@NoticeDialog.dismiss()
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                val url = request?.url?.toString()
                val netExist = NetUtils.isNetworkAvailable(view?.context)
                ComboLog.d("onReceivedHttpError:$request,$errorResponse")
                // Same filter as onReceivedError, applied to HTTP error responses.
                if (netExist) {
                    if (request != null && request.isForMainFrame) {
                        // 主页面出错
                    } else if (url?.endsWith("css") == true || url?.endsWith("js") == true) {
                        // js、css
                        url ?: return
                        if (!url.contains("bundle_") && !url.contains("vendors_")) {
                            return
                        }
                    } else {
                        // 其他资源出错忽略
                        return
                    }
                }
                isError = true
                if (this@NoticeDialog.isShowing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                    mMainHandler.removeCallbacks(callback)
                    this@NoticeDialog.dismiss()
                }
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, flUrl: String?): Boolean {
                ComboLog.d("shouldOverrideUrlLoading url :$flUrl")
                // Only URLs starting with URL_KEY are handled here; the authority picks the
                // action. "close" and "announce_req" consume the URL, while the other cases fall
                // through to super.
                if (!TextUtils.isEmpty(flUrl) && flUrl?.startsWith(URL_KEY) == true) {
                    val uri = Uri.parse(flUrl)
                    val first = uri.authority
                    when (first) {
                        "close" -> {
                            dismiss()
                            return true
                        }
                        "announce_req" -> {
                            val url = uri.getQueryParameter("url")
                            // A report is sent at once while showing and queued otherwise; a
                            // missing url parameter is dropped.
                            if (isShowing && url != null) {
                                NetClient.Builder().build().url(url).enqueue(CommonCallback.EMPTY)
                            } else if (!TextUtils.isEmpty(url)) {
                                cacheReportUrlFromH5.add(url!!)
                            }
                            return true
                        }
                        "announcement_red_point" -> {
                            redPointChange(uri.getQueryParameter("state"))
                        }
                        "remove_close" -> {
                            // native不做处理
                        }
                        "load_url" -> {
                            // native不做处理
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(webView, flUrl)
            }
        }
        // The page is bound to the web client above before anything is loaded.
        webView = ExWebView(activity.applicationContext, 2, "", webClient)
        WebViewTracker.webViewCreated(launchWebViewID, webViewTrackType)
        fpsTimer = FPSTimer(webView.webView, launchWebViewID, webViewTrackType)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Kept GONE until startAni makes it visible, so a half-loaded page is never seen.
        webView.visibility = View.GONE
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams = params
        ComboLog.d("load url $url")
        setContentView(webView)
        // The cookie value is the RSA encryption of the JSON with PUBLIC_KEY.
        val cookieStr = "announcement_combo_info=${RSAUtils.encryptByPublicKey(info.toString(), PUBLIC_KEY)}"
        // Remote debugging of web contents is enabled only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The config area picks one of two cookie domains; the cookie is set before loadUrl so the
        // first request can carry it.
        if (ConfigCenter.currentConfig().area == "os") {
            syncCookie(".notice-global.example", arrayOf(cookieStr))
        } else {
            syncCookie(".notice-home.example", arrayOf(cookieStr))
        }
        // Throws if the dialog was built with a null url.
        webView.webView.loadUrl(url!!)
        //打开video 通过注册chromeClient监听
        val chromeClient = WebViewChromeClient(SDKConfig.instance.activity, webView.webView as VideoEnabledWebView).apply {
            setProgressCallback(object : ProgressCallback {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    ComboLog.d("onProgressChanged:$newProgress")
                    //当进度超过70 并且page已经onPageFinished 结束进度
                    if (newProgress >= 70 && isPageFinsh) {
                        progressFinish()
                    } else if (newProgress >= 100) {
                        if(!isProgressFinish) {
                            progressFinish()
                        }
                    }
                }
            })
            // Full-screen video is attached to this dialog's decor view.
            setVideoShowParentView(window?.decorView as ViewGroup)
        }

        webView.webView.webChromeClient = chromeClient

        webView.setAction(object : ExWebView.Action {
            override fun onClose() {
                dismiss()
            }

            override fun onBack() {
                onBackPressed()
            }
        })
        // Bridges are registered by name on JsFactory and removed by the same names in
        // onDetachedFromWindow.
        JsFactory.register(ANNOUNCE_REQUEST, AnnounceReqBridge(this@NoticeDialog))
        JsFactory.register(ANNOUNCE_RED_POINT, AnnounceRedPointBridge(this@NoticeDialog))
        JsFactory.register(ANNOUNCE_IMPORTANT_RED_POINT, AnnounceImportantRedPointBridge(this@NoticeDialog))
        JsFactory.register(CLOSE, CloseBridge(this@NoticeDialog))
        // Exposes a JsBridge over the inner web view to page scripts under this interface name.
        webView.webView.addJavascriptInterface(JsBridge(webView.webView), "MiHoYoSDKInvoke")

        setCanceledOnTouchOutside(false)
        hideSystemUI()
    }

    /**
     * 进度加载完成
     * 准备开启动画
     */
    private fun progressFinish() {
        // Mirrors onPageFinished: whichever of page finish and progress finish comes second
        // triggers the reveal, except during STEP_TWO, where the Runnable decides.
        isProgressFinish = true
        if(step != STEP_TWO) {
            //页面加载完成
            if(isPageFinsh) {
                mMainHandler.removeCallbacks(callback)
                startAni()
            }
        }
    }

    /**
     * "false" while showing notifies at once; while hidden it is only recorded for reshow. Any
     * other value, null included, notifies "true" immediately.
     */
    fun redPointChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_red_point", "false")
            } else {
                isDisMissRedPoint = true
            }
        } else {
            InvokeNotify.notify("notice_red_point", "true")
        }
    }

    /**
     * Same rules as redPointChange, for the important red point and its own flag.
     */
    fun importantRedPointStateChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_important_red_point", "false")
            } else {
                isImportantRedPointDismissed = true
            }
        } else {
            InvokeNotify.notify("notice_important_red_point", "true")
        }
    }

    /**
     * Each step re-posts the Runnable for the next one: 500 ms, then 1000 ms, then 15000 ms.
     * startAni removes it as soon as the page is revealed.
     */
    private val callback: Runnable = Runnable {
        if (step == STEP_ONE) {
            //loading弹出时机 500ms后弹
            ProgressViewUtils.show(window)
            step = STEP_TWO
            setCallback(WAIT_TIME)
        } else if (step == STEP_TWO) {
            if (isPageFinsh && isProgressFinish) {
                startAni()
            } else {
                //第二个时间节点
                step = STEP_THREE
                setCallback(LONGEST_TIME)
            }
        } else if (step == STEP_THREE) {
            // 弹出提示 关闭页面
            if (isShow) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
            }
            ProgressViewUtils.hide(window)
            this@NoticeDialog.dismiss()
        }
    }

    private fun setCallback(time: Long) {
        mMainHandler.postDelayed(callback, time)
    }

    fun startAni() {
        ComboLog.d("startAni")
        // Guards run in order: not meant to show, already visible, then the pending Runnable and
        // the loading indicator are cleared before the once-only check.
        if (!isShow) {
            return
        }
        if (webView.visibility == View.VISIBLE) {
            return
        }
        mMainHandler.removeCallbacks(callback)
        ProgressViewUtils.hide(window)
        if (isAniShow) {
            return
        } else {
            // Module-wide flag that skips the animation and places the page at its final state at
            // once.
            if (NoticeModule.announcementShowWithoutAnimator) {
                //无动画 瞬时停在公告最终位置
                webView.visibility = View.VISIBLE
            } else {
                // Fade from 0 to 1 while scaling from 90% to full size over ANI_TIME.
                val alpha = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f)
                val scaleX = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1f)
                val scaleY = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1f)

                //公告组合弹出动画
                AnimatorSet().apply {
                    duration = ANI_TIME
                    playTogether(alpha, scaleX, scaleY)
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            // Made visible at animation start so the first frame is already at
                            // alpha 0 and scale 0.9.
                            webView.visibility = View.VISIBLE
                        }
                    })
                    start()
                }
            }
        }
        // Set in both branches so any later call returns at the guards.
        isAniShow = true
    }

    override fun onBackPressed() {
        // Back navigates page history first and closes the dialog only when no history is left.
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDetachedFromWindow() {
        // Cleanup on detach cancels the indicator and pending steps, drops this dialog from
        // NoticeHandler's cache, and unregisters the bridges. It then releases the web view and
        // notifies every announcement listener of the close.
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        mMainHandler.removeCallbacks(callback)
        if (NoticeHandler.instance.dialogCache.keys.contains(this)) {
            NoticeHandler.instance.dialogCache.remove(this)
        }
        // unregister 公告webview js bridge
        JsFactory.remove(ANNOUNCE_REQUEST)
        JsFactory.remove(ANNOUNCE_RED_POINT)
        JsFactory.remove(ANNOUNCE_IMPORTANT_RED_POINT)
        JsFactory.remove(CLOSE)
        InvokeNotify.notify("uniwebview", "uniwebview://close")
        val instance = WebViewManager.getInstance()
        instance.onDestroy(webView.webView)
        for (onAnnouncementEvent in NoticeModule.onAnnouncementEvents) {
            onAnnouncementEvent.onClose()
        }
    }

    /**
     * A null or empty list sets no cookie, but the store is still flushed to persistent storage.
     */
    private fun syncCookie(url: String, cookieList: Array<String>?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true) // 开启cookie
        if (cookieList != null && cookieList.isNotEmpty()) {
            for (cookie in cookieList) {
                cookieManager.setCookie(url, cookie)
            }
        }
        cookieManager.flush()
    }
}
