/*
 * Owns one ContentWebView for a named page and decides how it is shown. A carrier, either a dialog
 * or an activity, is created lazily on the first show and wraps the web view. load, setFrame and
 * setBackEnabled are meant to come before that first show, because newCarrier and show read their
 * stored values. close is one-way: once isClosed is true, load, show, hide, close, setUserAgent,
 * setZoomEnable, setBouncesEnabled and hideNavigationBar return at once. Every method first asks
 * the static m__m about its own index and lets invocationDispatch run instead when it is
 * redirected.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ContentWebViewHolder {
    /**
     * Indexes 0 to 21 follow the methods in declaration order, from init to newCarrier. The
     * anonymous click listener keeps its own separate m__m.
     */
    public static RuntimeDirector m__m;

    public Activity activity;

    public String name;
    /**
     * Last url given to load or setUrl; newCarrier reads it to pick the carrier, so it must be set
     * before the first show to take effect.
     */
    public String url;
    public ContentWebView contentWebView;
    /**
     * Null until the first show or a setCarrier call. Once set it is reused, so later url or
     * backEnabled changes do not rebuild it.
     */
    public BaseCarrier carrier;
    /**
     * Placement stored by setFrame and applied to the carrier on every show; while it is non-null,
     * hideNavigationBar does nothing.
     */
    public GameFrame gameFrame;
    /**
     * Set only by close and never cleared, so a closed holder stays inert for the guarded calls.
     */
    public boolean isClosed = false;
    /**
     * Copied into whichever carrier newCarrier builds; changing it after the carrier exists does
     * not reach that carrier.
     */
    public boolean backEnabled = true;

    public ContentWebViewHolder(Activity activity, String name) {
        this.name = name;
        this.activity = activity;
        // init builds the web view and wires its close button right away, so contentWebView is
        // non-null after construction unless init is redirected.
        init();
    }

    private void init() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        contentWebView = new ContentWebView(activity, name);
        registerListener();
    }

    private void registerListener() {
        RuntimeDirector outerDirector = ContentWebViewHolder.m__m;
        if (outerDirector != null && outerDirector.isRedirect(1)) {
            outerDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        contentWebView.setCloseOnClickListener(new View.OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector innerDirector = m__m;
                if (innerDirector != null && innerDirector.isRedirect(0)) {
                    innerDirector.invocationDispatch(0, this, v);
                    return;
                }
                // The web view's own close button runs the same close as callers, so it also marks
                // the holder closed and ends all later guarded calls.
                close();
            }
        });
    }

    /**
     * 加载url
     */
    public void load(String url) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, url);
            return;
        }
        if (isClosed) return;
        this.url = url;
        // The url is stored even when there is no web view to load it into, so newCarrier can
        // still use it.
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().loadUrl(url);
        }
    }

    /**
     * 显示webview
     */
    public void show() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        if (isClosed) return;
        if (carrier == null) {
            LogUtils.d("ContentWebView show : carrier is null and will be generated");
            // The carrier type is fixed by the url known at this moment. For example, a url with
            // win_direction matching LANDSCAPE, shown while the activity is portrait, gets an
            // ActivityCarrier.
            carrier = newCarrier();
            carrier.setWebView(contentWebView);
        }
        carrier.show();
        // The frame and the cover refresh are applied again after every show, not only the first
        // one.
        if (gameFrame != null) {
            carrier.setFrame(gameFrame);
            if (contentWebView != null) {
                contentWebView.refreshCoverView(true);
            }
        }
    }

    /**
     * 隐藏webview
     */
    public void hide() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        if (isClosed) return;
        if (carrier != null) {
            carrier.hide();
        }
    }

    /**
     * 关闭webview
     */
    public void close() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        if (isClosed) return;
        if (carrier != null) {
            carrier.close();
        }
        // Set even when no carrier exists, e.g. close before any show, so the holder still ends up
        // closed.
        isClosed = true;
    }

    public String getName() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            return (String) m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        return name;
    }

    public void setName(String name) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, name);
            return;
        }
        this.name = name;
    }

    public String getUrl() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            return (String) m__m.invocationDispatch(8, this, ArrayHelper.EMPTY);
        }
        return url;
    }

    public void setUrl(String url) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, url);
            return;
        }
        this.url = url;
    }

    public BaseCarrier getCarrier() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            return (BaseCarrier) m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
        }
        return carrier;
    }

    public void setCarrier(BaseCarrier carrier) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, carrier);
            return;
        }
        this.carrier = carrier;
    }

    public ContentWebView getContentWebView() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            return (ContentWebView) m__m.invocationDispatch(12, this, ArrayHelper.EMPTY);
        }
        return contentWebView;
    }

    public void setContentWebView(ContentWebView contentWebView) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, contentWebView);
            return;
        }
        this.contentWebView = contentWebView;
    }

    public void setUserAgent(String userAgent) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, userAgent);
            return;
        }
        if (isClosed) return;
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setUserAgentString(userAgent);
        }
    }

    public String getUserAgent() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            return (String) m__m.invocationDispatch(15, this, ArrayHelper.EMPTY);
        }
        // There is no isClosed check here, so the user agent can still be read after close.
        return contentWebView.getWebView().getSettings().getUserAgentString();
    }

    public void setZoomEnable(boolean enable) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, enable);
            return;
        }
        if (isClosed) return;
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setSupportZoom(enable);
        }
    }

    public void setFrame(int left, int top, int width, int height) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, this, left, top, width, height);
            return;
        }
        // Only stores the frame; the carrier gets it on the next show.
        gameFrame = new GameFrame(left, top, width, height);
    }

    public void setBouncesEnabled(boolean enable) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(18)) {
            m__m.invocationDispatch(18, this, enable);
            return;
        }
        if (isClosed) return;
        if (contentWebView != null) {
            WebView webView = contentWebView.getWebView();
            if (webView == null) return;
            // OVER_SCROLL_ALWAYS shows the over-scroll effect at the page edges, and
            // OVER_SCROLL_NEVER turns it off.
            if (enable) {
                webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            } else {
                webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }
    }

    public void setBackEnabled(boolean enable) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(19)) {
            m__m.invocationDispatch(19, this, enable);
            return;
        }
        // Read only when newCarrier builds a carrier, so it must be set before the first show.
        backEnabled = enable;
    }

    public void hideNavigationBar(boolean hidden) {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(20)) {
            m__m.invocationDispatch(20, this, hidden);
            return;
        }
        if (isClosed) return;
        if (contentWebView != null) {
            // When a frame has been set, this call leaves the navigation bar alone.
            if (gameFrame == null) {
                contentWebView.hideNavigationBar(hidden);
            }
        }
    }

    private BaseCarrier newCarrier() {
        RuntimeDirector m__m = ContentWebViewHolder.m__m;
        if (m__m != null && m__m.isRedirect(21)) {
            return (BaseCarrier) m__m.invocationDispatch(21, this, ArrayHelper.EMPTY);
        }
        BaseCarrier carrier = null;
        // Without a url (null or empty) there is no direction to read, so a dialog is used.
        if (TextUtils.isEmpty(url)) {
            carrier = new DialogCarrier(activity, backEnabled);
        } else {
            try {
                Uri uri = Uri.parse(url);
                // getQueryParameter returns null when win_direction is absent; null matches
                // neither direction, so the code falls through to a dialog.
                String direction = uri.getQueryParameter("win_direction");
                // an activity is needed only when the requested direction differs from the current screen
                boolean interceptLandscape = TextUtils.equals(direction, Window.WinDirection.LANDSCAPE.get()) && ScreenUtils.isPortrait(activity);
                boolean interceptPortrait = TextUtils.equals(direction, Window.WinDirection.PORTRAIT.get()) && ScreenUtils.isLandscape(activity);
                // An activity is used only when the url asks for the orientation the screen is not
                // in. For example, PORTRAIT requested while in landscape sets interceptPortrait. A
                // direction that already matches the screen, or any other value, gets a dialog.
                if (interceptLandscape || interceptPortrait) {
                    carrier = new ActivityCarrier(activity, name, backEnabled, direction);
                } else {
                    carrier = new DialogCarrier(activity, backEnabled);
                }
            } catch (Exception e) {
                LogUtils.d("newCarrier", e);
                carrier = new DialogCarrier(activity, backEnabled);
            }

        }
        return carrier;
    }

}
