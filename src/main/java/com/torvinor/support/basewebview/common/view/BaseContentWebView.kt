/*
 * Wraps a WebView built by a subclass in a full-screen frame with a drawn navigation bar (close,
 * back, forward, refresh), a background with a loading image, and a white cover that can show a
 * network-error panel with its own reload button. createWebParentView has to run before anything
 * touches the lateinit views. It builds the whole view tree, places initWebView between two
 * WebViewTracker calls that share one per-instance id, and gives the WebView to an FPSTimer that
 * window attach and detach start and stop. updateNavigationView syncs the back/forward buttons
 * with WebView history, and the cover methods switch the overlay. Window insets are cut down to a
 * bottom inset only.
 */
package com.torvinor.support.basewebview.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.Insets
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.view.MainStyleButton
import com.torvinor.support.basewebview.Tools
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.torvinor.support.basewebview.track.FPSTimer
import com.torvinor.support.basewebview.track.WebViewTracker
import com.landaren.combo.info.SDKInfo

/**
 * @Desc: sdk WebView添加了导航条等功能的包装类
 */
abstract class BaseContentWebView(context: Context) : FrameLayout(context) {
    /**
     * 创建WebView
     */
    abstract fun initWebView(context: Context): WebView


    /**
     * 返回按钮事件
     */
    private var backListener: OnClickListener? = null
    /**
     * 关闭按钮事件
     */
    private var closeListener: OnClickListener? = null

    /**
     * Created in createWebParentView once the WebView exists; it stays null until then, so
     * attach/detach do nothing for the timer if the tree has not been built yet.
     */
    private var fpsTimer:FPSTimer? = null

    /**
     * Assigned only inside createNavigationBar; isNavigationExist treats all three nullable
     * buttons being non-null as the sign that the bar was built.
     */
    var ivClose: ImageView? = null
    var ivNext: ImageView? = null
    var ivBack: ImageView? = null
    /**
     * These lateinit fields are filled by createWebParentView (ivLoading through setBg, ivRefresh
     * and navigationBar through createNavigationBar, webView through initWebView); reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var ivRefresh: ImageView
    lateinit var ivLoading: ImageView
    lateinit var navigationBar: ViewGroup
    lateinit var webView: WebView
    lateinit var webParentLayout: RelativeLayout
    /**
     * 加载错误时的view
     */
    private var errTipsView: LinearLayout? = null
    /**
     * White full-size overlay stacked above the WebView in the same FrameLayout; it holds
     * errTipsView, so hiding the cover hides the error panel with it.
     */
    private var coverView: RelativeLayout? = null

    /**
     * Small per-instance view ids used only so RelativeLayout rules can find siblings: next sits
     * LEFT_OF ID_REFRESH, back LEFT_OF ID_NEXT, and the content frame is placed BELOW
     * ID_NAVIGATION_BAR.
     */
    val ID_REFRESH = 1
    val ID_NEXT = 2
    val ID_BACK = 3
    val ID_NAVIGATION_BAR = 4
    /**
     * Generated once at construction and passed to every WebViewTracker call and to the FPSTimer,
     * so all tracking events from one instance share the same id.
     */
    @JvmField
    protected val launchWebViewID: String = WebViewTracker.generateWebViewId()
    /**
     * Read when createWebParentView runs, so a subclass has to change it before that call for the
     * tracker and FPSTimer to see the new value.
     */
    @JvmField
    protected var webViewTrackType = 2

    /**
     * Only stores the listener; the close button's click lambda reads closeListener when tapped,
     * so replacing it later still takes effect.
     */
    fun setCloseOnClickListener(listener: OnClickListener) {
        closeListener = listener
    }

    /**
     * Called by the back button only when the WebView has no history to go back to.
     */
    fun setBackOnClickListener(listener: OnClickListener) {
        backListener = listener
    }

    /**
     * ivRefresh is not checked because it is lateinit and non-null once the bar is built.
     */
    fun isNavigationExist(): Boolean {
        return (ivClose != null) && (ivNext != null) && (ivBack != null)
    }

    /**
     * ERROR_TIP shows the white cover with the error panel; EMPTY shows the white cover alone,
     * with the error panel forced GONE. Either way the WebView stays hidden underneath.
     */
    fun showCoverView(type:CoverViewType){
        if (type == CoverViewType.ERROR_TIP) {
            errTipsView?.visibility = View.VISIBLE
        } else {
            errTipsView?.visibility = View.GONE
        }
        coverView?.visibility = View.VISIBLE
    }

    /**
     * Hides the error panel as well as the cover, so a later showCoverView(EMPTY) cannot reveal a
     * stale error panel.
     */
    fun closeCoverView(){
        errTipsView?.visibility = View.GONE
        coverView?.visibility = View.GONE
    }

    /**
     * Acts only while the cover is visible and isSetFrame is true. It hides the error panel but
     * leaves the white cover, turning an error cover into a blank one; otherwise nothing changes.
     */
    fun refreshCoverView(isSetFrame: Boolean) {
        if (coverView?.visibility == View.VISIBLE && isSetFrame) {
            errTipsView?.visibility = View.GONE
        }
    }

    /**
     * Does nothing until the navigation bar exists. Each button gets isClickable equal to whether
     * the WebView can move in that direction, and isSelected set to the opposite, so in this class
     * selected marks a step that is not available. Example: on the first page with no history,
     * back and next both end up unclickable and selected.
     */
    fun updateNavigationView() {
        if (isNavigationExist()) {
            if (webView.canGoBack()) {
                ivBack?.isClickable = true
                ivBack?.isSelected = false
            } else {
                ivBack?.isClickable = false
                ivBack?.isSelected = true
            }

            if (webView.canGoForward()) {
                ivNext?.isClickable = true
                ivNext?.isSelected = false
            } else {
                ivNext?.isClickable = false
                ivNext?.isSelected = true
            }
        }
    }

    /**
     * Builds the whole tree and must be called once before any other method that touches webView
     * or the lateinit views. Order inside matters: the navigation bar gets its id before the
     * content frame's BELOW rule is resolved at layout, and the WebView is created before the
     * FPSTimer and the cover that sits above it.
     */
    fun createWebParentView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Added first and set GONE, so in this FrameLayout it would sit underneath webParentLayout
        // if it were ever made visible.
        val splashScreenView = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        webParentLayout = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Sets the background and also creates ivLoading, adding it to webParentLayout before the
        // navigation bar and the content frame, so those two draw over it.
        setBg(webParentLayout)

        webParentLayout.addView(createNavigationBar().apply {
            navigationBar = this
        })
        val contentView = FrameLayout(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.BELOW, ID_NAVIGATION_BAR)
            }
        }

        // The two tracker calls surround initWebView, so the span between them covers the
        // subclass's WebView creation.
        WebViewTracker.beforeWebViewClick(launchWebViewID,webViewTrackType)
        webView = initWebView(context)
        WebViewTracker.webViewCreated(launchWebViewID,webViewTrackType)
        fpsTimer = FPSTimer(webView,launchWebViewID,webViewTrackType)
        webView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView.addView(webView)
        // Added after the WebView in the same FrameLayout, so the cover draws above the page when
        // it is visible.
        coverView = createCoverView();
        contentView.addView(coverView);
        webParentLayout.addView(contentView)
        splashScreenView.visibility = View.GONE
        // With fitsSystemWindows on, the insets returned by onApplyWindowInsets below become this
        // frame's padding.
        fitsSystemWindows = true
        addView(splashScreenView)
        addView(webParentLayout)
    }


    /**
     * The nine-patch background is tried first; if that lookup returns null, the plain PNG is used
     * instead. The loading image is then pinned to the bottom-right corner of the given layout.
     */
    private fun setBg(contentView: RelativeLayout?){
        var drawable = DrawableUtils.getNineDrawableForWebViewBG(context, "sdk/webview/bg.9.png")
        if (null == drawable) {
            drawable = DrawableUtils.getDrawable(context, "sdk/webview/bg.png")
        }
        contentView?.setBackgroundDrawable(drawable)
        ivLoading = ImageView(context)
        val loadingLayoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(
                context,
                325
            ), ScreenUtils.getPx(
                context,
                39
            )
        ).apply {
            bottomMargin =
                ScreenUtils.getPx(context, 28)
            rightMargin =
                ScreenUtils.getPx(context, 33)
        }
        ivLoading.layoutParams = loadingLayoutParams
        // The rules are added after the params object is assigned to ivLoading; this still works
        // because the view keeps a reference to the same params object, which is read at layout.
        loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        loadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ivLoading.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                "sdk/webview/loading.png"
            )
        )

        contentView?.addView(ivLoading)
    }


    /**
     * 创建导航条
     */
    private fun createNavigationBar(): ViewGroup {
        val navigation_bar = RelativeLayout(context.applicationContext).apply {
            val padding = ScreenUtils.getPx(this@BaseContentWebView.context, 4)
            setPadding(
                0,
                padding,
                ScreenUtils.getPx(this@BaseContentWebView.context, 33),
                padding
            )
            setBackgroundDrawable(
                    DrawableUtils.getDrawable(
                            this@BaseContentWebView.context,
                            "sdk/webview/navigation_bg.png"
                    )
            )
            // Fixed bar height; the content frame below starts at this height because of its BELOW
            // rule.
            val topDimen = ScreenUtils.getPx(this@BaseContentWebView.context, 88)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topDimen)
            // Order of addition does not decide position: refresh aligns to the parent's right
            // edge, next sits left of refresh, back sits left of next, and close, with no
            // horizontal rule, stays at the left.
            addView(createNavCloseView())
            addView(createNavRefreshView())
            addView(createNavNextView())
            addView(createNavBackView())
        }
        //重新设置下ivCLose和ivNext的状态
        //默认要重新设置一下ivClose和ivNext的状态
        ivClose?.isSelected = true
        ivNext?.isSelected = true

        ivRefresh.isSelected = false
        //禁用ivBack和ivNext的点击
        ivBack?.isClickable = false
        ivNext?.isClickable = false
        ivRefresh.isClickable = true
        navigation_bar.id = ID_NAVIGATION_BAR

        return navigation_bar
    }

    /**
     * 创建错误提示
     */
    private fun createCoverView(): RelativeLayout {
        // Starts GONE; only showCoverView makes it visible. The error panel inside also starts
        // GONE from createErrorTipView.
        val cover_view = RelativeLayout(context.applicationContext).apply {
            setBackgroundColor(Color.WHITE)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        errTipsView = createErrorTipView().also{
            cover_view.addView(it);
        }
        cover_view.visibility = View.GONE
        return cover_view
    }

    /**
     * Stacks an icon, a title, a hint and a reload button in a vertical LinearLayout centred in
     * the cover. The two text strings and the button label come from Tools.getString by key.
     */
    private fun createErrorTipView(): LinearLayout {
        return LinearLayout(context.applicationContext).apply {
            orientation = LinearLayout.VERTICAL

            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(
                    RelativeLayout.CENTER_IN_PARENT
                )
            }

            addView(ImageView(context.applicationContext).apply {
                setImageDrawable(
                    com.landaRen.support.utils.DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/webview/h5_network_error.png", getPx(92), getPx(92)
                    )
                )
                layoutParams =
                    LinearLayout.LayoutParams(getPx(92), getPx(92)).apply { gravity = Gravity.CENTER_HORIZONTAL }
            })

            addView(TextView(context.applicationContext).apply {
                text = Tools.getString("network_time_out")
                // The size is given in raw pixels after getPx conversion, so the TextView does no
                // further scaling of its own.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
                // The hex literal is too large for a Kotlin Int, so it is a Long; toInt() keeps
                // the low 32 bits as the ARGB colour int.
                setTextColor(0xFF222224.toInt())
                gravity = Gravity.CENTER

                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The large side margins limit how wide the wrapped title can grow in the
                        // centred panel.
                        setMargins(getPx(209), getPx(30), getPx(209), 0)
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
            })



            addView(TextView(context.applicationContext).apply {
                text = Tools.getString("check_network")
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
                setTextColor(0xFF98999E.toInt())
                gravity = Gravity.CENTER

                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(getPx(209), getPx(8), getPx(209), 0)
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
            })

            // The reload button on the error panel reloads the current WebView, the same action as
            // the refresh button in the bar. It does not hide the cover by itself.
            addView(MainStyleButton(context.applicationContext).apply {
                layoutParams = LinearLayout.LayoutParams(getPx(660), getPx(75)).apply {
                    topMargin = getPx(105)
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                setPadding(0, 0, 0, 0)
                text = Tools.getString("refresh")
                gravity = Gravity.CENTER



                setTextSize(getPx(Text.SIZE_30).toFloat())
                setTextStyle(1)

                setOnClickListener {
                    webView.reload()
                }
                // The extra touch listener is attached only when isNap returns true; otherwise the
                // button relies on its click listener alone.
                if (isNap()) {
                    setOnTouchListener(ErrorTipTouchListener(this))
                }
            })

            visibility = View.GONE
        }
    }

    /**
     * 创建关闭按钮
     */
    private fun createNavCloseView(): RelativeLayout {
        val closeView =
                RelativeLayout(context.applicationContext).apply {
            layoutParams = RelativeLayout.LayoutParams(
                ScreenUtils.getPx(this@BaseContentWebView.context, 109),
                ScreenUtils.getPx(this@BaseContentWebView.context, 52)
            ).apply {
                topMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 1)
                bottomMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 15)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            // Both drawables are loaded at the same 109 by 52 size as the container, and
            // FIT_CENTER keeps the image inside those bounds.
            ivClose = ImageView(context.applicationContext).apply {
                isClickable = true
                setImageDrawable(
                    DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(
                            this@BaseContentWebView.context,
                            "sdk/webview/close.png",
                            ScreenUtils.getPx(this@BaseContentWebView.context, 109),
                            ScreenUtils.getPx(this@BaseContentWebView.context, 52)
                        ),
                        DrawableUtils.getDrawable(
                            this@BaseContentWebView.context,
                            "sdk/webview/close_selected.png",
                            ScreenUtils.getPx(this@BaseContentWebView.context, 109),
                            ScreenUtils.getPx(this@BaseContentWebView.context, 52)
                        )
                    )
                )
                layoutParams = RelativeLayout.LayoutParams(
                ScreenUtils.getPx(this@BaseContentWebView.context, 109),
                    ScreenUtils.getPx(this@BaseContentWebView.context, 52)
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
                scaleType = ImageView.ScaleType.FIT_CENTER
                // Uses the listener current at click time; if none was set, the tap does nothing.
                setOnClickListener {
                    closeListener?.onClick(it)
                }
            }

            addView(ivClose)
        }
        return closeView

    }

    /**
     * 创建刷新按钮
     */
    private fun createNavRefreshView(): RelativeLayout {
        val refreshView = RelativeLayout(context.applicationContext).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                    ScreenUtils.getPx(this@BaseContentWebView.context, 56)
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 12)
            }
            // The id is set on the container, not on ivRefresh, because the next button's LEFT_OF
            // rule refers to its sibling in the bar.
            id = ID_REFRESH
            ivRefresh = ImageView(context.applicationContext).apply {
                isEnabled = true
                isClickable = true
                setImageDrawable(
                        DrawableUtils.newClickedDrawable(
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/reload.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                ),
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/reload_selected.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                ),
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/reload_unclicked.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                )
                        )
                )
                layoutParams = RelativeLayout.LayoutParams(
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                ).apply {addRule(RelativeLayout.CENTER_IN_PARENT)}

                scaleType = ImageView.ScaleType.FIT_CENTER
                // Reloads whatever page the WebView is showing; it does not touch the cover, so an
                // error cover stays up until the host closes it.
                setOnClickListener {
                    webView.reload()
                }
            }
            addView(ivRefresh)
        }

        return refreshView
    }

    /**
     * 创建“前进”按钮
     */
    private fun createNavNextView(): RelativeLayout {
        val nextView = RelativeLayout(context.applicationContext).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                    ScreenUtils.getPx(this@BaseContentWebView.context, 56)
            ).apply {
                rightMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 20)
                addRule(RelativeLayout.LEFT_OF, ID_REFRESH)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 12)
            }
            id = ID_NEXT
            ivNext = ImageView(context.applicationContext).apply {
                isClickable = true
                setImageDrawable(
                        DrawableUtils.newClickedDrawable(
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/forward.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                ),
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/forward_selected.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                ),
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/forward_unclicked.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                )
                        )
                )
                layoutParams = RelativeLayout.LayoutParams(
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                ).apply {addRule(RelativeLayout.CENTER_IN_PARENT)}
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener {
                    // Checks history again at click time, so a click that arrives while history
                    // says no forward step is ignored.
                    if (webView.canGoForward()) {
                        webView.goForward()
                    }
                }
            }

            addView(ivNext)
        }
        return nextView
    }

    /**
     * 创建后退按钮
     */
    private fun createNavBackView(): RelativeLayout {
        val backView = RelativeLayout(context.applicationContext).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                    ScreenUtils.getPx(this@BaseContentWebView.context, 56)
            ).apply {
                rightMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 20)
                addRule(RelativeLayout.LEFT_OF, ID_NEXT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = ScreenUtils.getPx(this@BaseContentWebView.context, 12)
            }
            id = ID_BACK
            ivBack = ImageView(context.applicationContext).apply {
                isClickable = true
                setImageDrawable(
                        DrawableUtils.newClickedDrawable(
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/back.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                ),
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/back_selected.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                ),
                                DrawableUtils.getDrawable(
                                        this@BaseContentWebView.context,
                                        "sdk/webview/back_unclicked.png",
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                                )
                        )
                )
                layoutParams = RelativeLayout.LayoutParams(
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                ).apply {addRule(RelativeLayout.CENTER_IN_PARENT)}
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener {
                    // Walks back through WebView history first; only when there is nothing left
                    // does the click go to backListener, if one was set.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        backListener?.onClick(it)
                    }
                }
            }

            addView(ivBack)
        }

        return backView
    }

    /**
     * Shortcut used by the error panel to convert sizes through ScreenUtils with this view's
     * context.
     */
    private fun getPx(i: Int): Int {
        return ScreenUtils.getPx(context, i)
    }

    /**
     * True only when SDKInfo.gameBiz() is non-empty and contains "nap"; an empty value gives
     * false.
     */
    private fun isNap(): Boolean {
        val gameBiz = SDKInfo.gameBiz()
        return if (gameBiz.isNotEmpty()) gameBiz.contains("nap") else false
    }

    enum class CoverViewType{
        ERROR_TIP,EMPTY;
    }

    /**
     * Starts the FPSTimer only if createWebParentView already ran; detaching closes it, so each
     * attach/detach cycle starts and stops the timer once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        fpsTimer?.startTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        fpsTimer?.closeTimer()
    }

    /**
     * Replaces the insets that fitsSystemWindows turns into padding. On Android R and later, a
     * fresh WindowInsets is built whose system-bar inset is only the keyboard's bottom height; for
     * example, with a 60px status bar and an 800px keyboard, the padding is 0 at the top and 800
     * at the bottom. On older versions the system-window insets are cut down to their bottom value
     * only, so the top, left and right padding are always zero.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
         return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
            super.onApplyWindowInsets(WindowInsets.Builder()
                .setInsets(
                    WindowInsets.Type.systemBars(),
                    Insets.of(0, 0, 0, imeBottom)).build());
        }
        else {
            super.onApplyWindowInsets(insets
            .replaceSystemWindowInsets(
                0,0,0,insets.systemWindowInsetBottom));
        }
    }
}
