/*
 * Provides a web content view that shows a loading indicator while a page loads, covers the page
 * with an error tip when an http load fails, and reports load timing and errors through
 * WebViewTracker. The constructor runs init, which calls createWebParentView and then initSetting
 * to install the page client and the close listener, and then installs a chrome client that
 * redraws the navigation view on every progress step. initWebView supplies the WebView from
 * WebViewHolder, and onDetachedFromWindow passes it back to WebViewHolder's onDestroy. The page
 * callbacks share isSuccess: onPageStarted sets it, an http error clears it, and onPageFinished
 * checks it before showing the page.
 */
package com.torvinor.module.ua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.module.ua.WebActivity;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

public class ExWebView extends BaseContentWebView {

    /**
     * When this is set and isRedirect returns true for a method's index, that method hands its
     * arguments to invocationDispatch and skips its own body. Each nested class below has its own
     * field of this name, with its own indices.
     */
    public static RuntimeDirector m__m;
    /**
     * Kept so the close listener can finish a hosting WebActivity; onDetachedFromWindow sets it to
     * null.
     */
    public Context context;
    /**
     * False only after an http load error, until the next onPageStarted sets it back to true.
     */
    public boolean isSuccess;

    public ExWebView(Context context,String baseUrl) {
        // The superclass receives the application context, while the context that was passed in is
        // kept so the close listener can test it for WebActivity.
        super(context.getApplicationContext());
        this.context = context;
        // Passed as the track type to each WebViewTracker call below.
        webViewTrackType = 4;
        init();
    }

    private void init() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }

        createWebParentView();
        initSetting();

        getWebView().setWebChromeClient(new WebChromeClient() {

            public static RuntimeDirector m__m;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, view, newProgress);
                    return;
                }
                // Runs on every progress step, so the navigation view follows the load as it goes.
                updateNavigationView();
            }
        });
    }

    private void initSetting() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }

        getWebView().setWebViewClient(new WebViewClient() {

            public static RuntimeDirector m__m;

            private String getErrorJson(String url, int code, String msg) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    return (String) runtimeDirector.invocationDispatch(0, this, url, code, msg);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("url", url);
                    jsonObject.putOpt("code", code);
                    jsonObject.putOpt("message", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, view, url, favicon);
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Setting this at the start of each load clears the error state left by an earlier
                // load.
                isSuccess = true;
                // The loading indicator replaces the page only when a navigation bar exists and is
                // visible; otherwise the page is left as it is.
                if (!isNavigationExist() || getNavigationBar().getVisibility() != View.VISIBLE) {
                    return;
                }
                getIvLoading().setVisibility(View.VISIBLE);
                closeCoverView();
                getWebView().setVisibility(View.GONE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                    runtimeDirector.invocationDispatch(2, this, view, url);
                    return;
                }
                super.onPageFinished(view, url);
                // Shows the page only if no http error arrived after onPageStarted and progress
                // has reached 100. A finish reported at 80 leaves the loading indicator up.
                if (isSuccess && view != null) {
                    if (view.getProgress() == 100) {
                        getIvLoading().setVisibility(View.GONE);
                        getWebView().setVisibility(View.VISIBLE);
                        closeCoverView();
                        // 发送埋点
                        WebViewTracker.performance(view, launchWebViewID, webViewTrackType);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, view, errorCode, description, failingUrl);
                    return;
                }
                // Only failing URLs that start with "http" (which includes https) count as errors.
                // An empty or other-scheme URL is ignored, and the page stays visible.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    // 加载错误时 发送该埋点
                    WebViewTracker.webLoadError(getErrorJson(failingUrl, errorCode, description), launchWebViewID, webViewTrackType);
                    showCoverView(CoverViewType.ERROR_TIP);
                    getWebView().setVisibility(View.GONE);
                    // Clearing this keeps onPageFinished from showing the WebView again over the
                    // error tip.
                    isSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                    return (boolean) runtimeDirector.invocationDispatch(4, this, view, url);
                }
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                // Empty and http(s) URLs get the default handling; any other URL, such as
                // "tel:123", returns true, so the WebView does not load it.
                boolean b = TextUtils.isEmpty(url) || url.startsWith("http");
                return b ? super.shouldOverrideUrlLoading(view, url) : true;
            }
        });

        setCloseOnClickListener(new View.OnClickListener() {

            public static RuntimeDirector m__m;

            @Override
            public void onClick(View view) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, view);
                    return;
                }

                // Once the view has been detached, context is null and instanceof is false, so a
                // click then does nothing.
                if (context instanceof WebActivity) {
                    ((WebActivity) context).finish();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDetachedFromWindow();
        // Runs after the superclass detach; the context is cleared afterwards so the view no
        // longer keeps the activity.
        WebViewHolder.Companion.getInstance().onDestroy(getWebView());
        context = null;
    }

    @Override
    public void onAttachedToWindow() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        super.onAttachedToWindow();
    }

    @Override
    public WebView initWebView(Context context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (WebView) runtimeDirector.invocationDispatch(4, this, context);
        }
        // Asks WebViewHolder with the application context instead of the passed context.
        return WebViewHolder.Companion.getInstance().getWebView(context.getApplicationContext());
    }

}
