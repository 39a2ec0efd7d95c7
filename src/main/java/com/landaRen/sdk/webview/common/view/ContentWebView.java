/*
 * Wraps a WebView taken from WebViewManager in a content view that has a navigation bar, a loading
 * indicator and cover views, and registers the page's JS bridges and the shared bridges on it.
 * Page events flow from the WebViewClient and chrome client defined here into the navigation UI.
 * The host is sent finish, error and close messages under this view's name. Two fields shared by
 * these callbacks drive the UI: isLoading, updated from page start, finish and progress, and
 * isSetFramed, which once set keeps the bar hidden. Keyboard changes are forwarded to the page as
 * events, and window requests from the page create or close other named views in the static
 * registry.
 */
package com.landaRen.sdk.webview.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.support.basewebview.ProgressCallback;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.torvinor.support.basewebview.WebViewChromeClient;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.js.JsFactory;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.broswer.DeviceFingerprintBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.OnMenuShareBridge;
import com.landaRen.sdk.webview.common.system.software.keyboard.GlobalLayoutListener;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentWebView extends BaseContentWebView {

    public Activity activity;

    public JsBridge jsBridge;

    public OnKeyboardChangedListener keyboardChangedListener;

    public WebViewChromeClient webChromeClient;

    public String name;

    /**
     * Keys into the shared JsFactory; the share key is registered in init and removed again in
     * destroy.
     */
    public final String SHARE_BRIDGE_NAME = "onMenuShare";
    public final String DEVICE_FINGERPRINT_BRIDGE_NAME = "getDeviceFp";
    public OnMenuShareBridge onMenuShareBridge;

    /**
     * Set only by setFrame; while true, hideNavigationBar(false) leaves the bar hidden and load
     * errors show the EMPTY cover instead of the error tip.
     */
    public boolean isSetFramed;

    /**
     * True from page start until progress reaches 100 or the page finishes; the delayed fullscreen
     * check reads it five seconds later.
     */
    public boolean isLoading;

    public ContentWebView(Activity activity, String name) {
        super(activity);
        this.name = name;
        this.activity = activity;
        // Passed unchanged to every WebViewTracker call made by the client below.
        webViewTrackType = 2;
        init();
    }

    @Override
    public WebView initWebView(Context context) {
        return createWebView();
    }

    public void detectUrlOnPageStart(String url) {
        checkScreenMode(url);
    }

    /**
     * Takes the fullscreen branch when either the win_mode or the mode query parameter equals
     * FULLSCREEN.get(); any other value, or none, shows the bar. An empty URL changes nothing, and
     * a parse failure is only logged.
     */
    public void checkScreenMode(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                if (TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get())
                        || TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    hideNavigationBar(true);
                    // Five seconds later, if the page is still loading, the bar is restored so a
                    // slow page is not left without navigation.
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading) {
                                hideNavigationBar(false);
                            }
                        }
                    }, 5000);
                } else {
                    hideNavigationBar(false);
                }
            } catch (Exception e2) {
                LogUtils.d("checkScreenMode", e2);
            }
        }

    }

    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(Activity activity) {
        return new GlobalLayoutListener(activity.getWindow().getDecorView(), keyboardChangedListener);
    }

    /**
     * 隐藏导航
     *
     * @param fullScreen 是否全屏
     */
    public void hideNavigationBar(boolean fullScreen) {
        // Hiding also hides the loading indicator and clears the parent background, so the
        // transparent WebView shows whatever lies behind the parent.
        if (fullScreen) {
            getIvLoading().setVisibility(View.GONE);
            getNavigationBar().setVisibility(View.GONE);
            getWebParentLayout().setBackgroundDrawable(null);
        } else {
            // A framed view never gets its bar or background back through this path.
            if (!isSetFramed) {
                getNavigationBar().setVisibility(View.VISIBLE);
                // Prefers the nine-patch background asset and falls back to the plain PNG when the
                // nine-patch cannot be loaded.
                Drawable drawable9 = DrawableUtils.getNineDrawableForWebViewBG(getContext(), "sdk/webview/bg.9.png");
                if (drawable9 == null) {
                    drawable9 = DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png");
                }
                getWebParentLayout().setBackgroundDrawable(drawable9);
            }
        }
    }

    public OnKeyboardChangedListener getKeyboardChangedListener() {
        return keyboardChangedListener;
    }

    /**
     * 设置内置锚点view
     *
     * @param viewGroup 内置视频区
     */
    public void setVideoShowParentView(ViewGroup viewGroup) {
        webChromeClient.setVideoShowParentView(viewGroup);
    }

    /**
     * 判断当前是否播放全屏视频
     *
     * @return 当前是否是全屏播放视频
     */
    public boolean isFullscreenVideo() {
        return webChromeClient.isVideoFullscreen();
    }

    /**
     * 设置为框架模式，不显示顶部栏
     */
    public void setFrame() {
        // The flag is set before hiding so that later page starts, which call
        // hideNavigationBar(false) for non-fullscreen URLs, keep the bar hidden.
        isSetFramed = true;
        hideNavigationBar(true);
    }

    //销毁当前webview
    public void destroy() {
        // Tear-down runs in this order: drop the share bridge, stop the bridge's web dialog, hand
        // the WebView back to the manager, remove this name from the registry, then tell the host
        // the page closed.
        JsFactory.INSTANCE.remove(SHARE_BRIDGE_NAME);
        jsBridge.onWebDialogStop();
        WebViewManager.getInstance().onDestroy(getWebView());
        MiHoYoWebview.remove(name);
        UnityUtils.sendUnityMessage(name, "OnGetWebViewPageClose", "close");
    }

    public void adaptLiuhai(DisplayCutout cutout) {
        if (getNavigationBar() != null) {
            getNavigationBar().post(new Runnable() {
                @Override
                public void run() {
                    // The bar height becomes 88 converted through ScreenUtils.getPx, plus the
                    // cutout's top inset, and the same inset becomes top padding so the bar
                    // content sits below the cutout. The work is posted to the bar so it runs on
                    // the UI thread.
                    getNavigationBar().getLayoutParams().height = ScreenUtils.getPx(activity, 88) + cutout.getSafeInsetTop();
                    getNavigationBar().setPadding(0, cutout.getSafeInsetTop(), 0, 0);
                }
            });
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getName() {
        return name;
    }

    private void init() {
        createWebParentView();
        keyboardChangedListener = new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean isShown, int keyboardHeight, int screenWidth, int screenHeight) {
                // When the keyboard shows, its pixel height is converted to dip and rounded before
                // being sent to the page; when it hides, a down event with no height is sent.
                if (isShown) {
                    // 键盘弹起，通知网页键盘高度
                    int height = Math.round(com.landaRen.support.utils.ScreenUtils.px2dip(activity, keyboardHeight));
                    jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(height));
                } else {
                    jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        };

        //注册shareJS
        onMenuShareBridge = new OnMenuShareBridge(name);
        // The share bridge is built with this view's name, so shares are attributed to this view.
        JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, onMenuShareBridge);

        //注册设备指纹bridge
        JsFactory.INSTANCE.register(DEVICE_FINGERPRINT_BRIDGE_NAME, new DeviceFingerprintBridge());
    }

    /**
     * 创建WebView，并注册js接口
     */
    private VideoEnabledWebView createWebView() {
        VideoEnabledWebView wv = WebViewManager.getInstance().getWebView(activity);
        // Alpha 0x00 makes the WebView fully transparent, letting the parent's background drawable
        // show through.
        wv.setBackgroundColor(0x00FFFFFF);
        wv.setWebViewClient(getWebViewClient());
        webChromeClient = getWebChromeClient(wv);
        wv.setWebChromeClient(webChromeClient);
        // 注册网页js
        jsBridge = new JsBridge(activity, wv);
        wv.addJavascriptInterface(jsBridge, "messageHandlers");
        // 注册SDK js
        wv.addJavascriptInterface(new com.torvinor.support.basewebview.js.JsBridge(wv), "MiHoYoSDKInvoke");
        return wv;
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            // Reset to true on each page start and cleared by SSL errors or http load errors;
            // onPageFinished reports to the host, listener and tracker only while it is still
            // true.
            private boolean isSuccess;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isSuccess = true;
                isLoading = true;
                detectUrlOnPageStart(url);
                // The spinner shows and the WebView is hidden only when the bar is visible, so
                // fullscreen or framed pages keep the WebView shown while they load.
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    getIvLoading().setVisibility(View.VISIBLE);
                    closeCoverView();
                    getWebView().setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                if (isSuccess) {
                    // The content is revealed only at progress 100; a finish at lower progress
                    // still reports to the host but leaves the WebView hidden.
                    if (view.getProgress() == 100) {
                        getIvLoading().setVisibility(View.GONE);
                        getWebView().setVisibility(View.VISIBLE);
                        closeCoverView();
                    }
                    UnityUtils.sendUnityMessage(name, "OnGetWebViewPageFinish", url);
                    //如果传入了listener，则调用
                    if (MiHoYoWebview.listener != null) {
                        MiHoYoWebview.listener.onPageFinish();
                    }
                    //埋点
                    WebViewTracker.performance(view, launchWebViewID, webViewTrackType);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                isSuccess = false;
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(getWebView().getUrl(), -1202, "ssl error"));
                // Cancelling the handler aborts the load; -1202 is the code reported for every SSL
                // failure.
                handler.cancel();
                WebViewTracker.webLoadError(getErrorJson(getWebView().getUrl(), -1202, "ssl error"), launchWebViewID, webViewTrackType);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(failingUrl, errorCode, description));
                // Failures on non-http URLs are only reported to the host; they are not tracked,
                // show no cover and leave isSuccess set.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    WebViewTracker.webLoadError(getErrorJson(failingUrl, errorCode, description), launchWebViewID, webViewTrackType);
                    if (isSetFramed) {
                        showCoverView(CoverViewType.EMPTY);
                    } else {
                        showCoverView(CoverViewType.ERROR_TIP);
                    }
                    getWebView().setVisibility(View.GONE);
                    isSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        if (url.startsWith("uniwebview://sw_prepared")) {
                            PreloadManager.INSTANCE.notifyBasePreloadFinished();
                        } else {
                            jsBridge.jsCallNative(name, url);
                        }
                        return true;
                    } else if (!url.startsWith("http") && !url.startsWith("https")) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Builds a JSON object with url, code and message keys, for example
            // {"url":"…","code":-1202,"message":"ssl error"}; putOpt skips null values, so a null
            // url or message is simply left out.
            private String getErrorJson(String url, int code, String msg) {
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
        };
    }

    private WebViewChromeClient getWebChromeClient(VideoEnabledWebView wv) {
        WebViewChromeClient wvCC = new WebViewChromeClient(activity, wv);
        wvCC.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress below 100 marks the page as loading again, then the navigation view
                // is refreshed from that state.
                if (newProgress == 100) {
                    isLoading = false;
                } else {
                    isLoading = true;
                }
                updateNavigationView();
            }
        });

        wvCC.setWindowCallback(new WebViewChromeClient.WindowCallback() {

            private final String PREFIX = "WEBVIEW_NEW_WINDOW_";

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A new named view is created and shown, and the transport is filled in on the
                // main handler once the registry can return its WebView. If the holder, view or
                // WebView is null, the message is never sent. Returning true tells WebView that a
                // window is being created.
                String newWebViewName = findValidName();
                MiHoYoWebview.init(activity, newWebViewName);
                MiHoYoWebview.show(newWebViewName);
                MiHoYoWebview.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContentWebViewHolder holder = MiHoYoWebview.get(newWebViewName);
                        if (holder != null) {
                            ContentWebView contentWebView = holder.getContentWebView();
                            if (contentWebView != null) {
                                WebView wv = contentWebView.getWebView();
                                if (wv != null) {
                                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(wv);
                                    resultMsg.sendToTarget();
                                }
                            }
                        }
                    }
                });
                return true;
            }

            @Override
            public void onCloseWindow(WebView view) {
                // The name is found by reverse lookup from the WebView; a view that is not in the
                // registry yields an empty name and nothing is closed.
                String windowViewName = MiHoYoWebview.getNameByWebView(view);
                if (!TextUtils.isEmpty(windowViewName)) {
                    MiHoYoWebview.close(windowViewName);
                }
            }

            // Returns the prefix with the lowest unused index; for example, with _0 and _1 taken,
            // the loop stops at index 2.
            private String findValidName() {
                int index = 0;
                while (MiHoYoWebview.contains(PREFIX + index)) {
                    ++index;
                }
                return PREFIX + index;
            }
        });
        return wvCC;
    }
}
