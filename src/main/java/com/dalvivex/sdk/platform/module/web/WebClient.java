package com.dalvivex.sdk.platform.module.web;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 网页加载封装
 */
public class WebClient extends WebViewClient {
    public static final String URL_KEY = "uniwebview://";
    public static RuntimeDirector m__m;
    public LoadUrlSubscriber mSubscriber;

    public void setSubscriber(LoadUrlSubscriber subscriber) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, subscriber);
            return;
        }
        mSubscriber = subscriber;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            return (boolean) m.invocationDispatch(1, this, view, url);
        }

        LogUtils.d("shouldOverrideUrlLoading url :" + (url != null && url.startsWith(URL_KEY) ? URL_KEY : url));
        if (!TextUtils.isEmpty(url) && url.startsWith(URL_KEY)) {
            Uri uri = Uri.parse(url);
            String host = uri.getAuthority();
            if ("register".equals(host) || "login".equals(host)) {
                String userName = uri.getQueryParameter("username");
                String pwd = uri.getQueryParameter("password");
                if (mSubscriber != null) {
                    mSubscriber.onSuccess(userName, pwd);
                }
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, view, url);
            return;
        }

        LogUtils.i("onPageFinished");
        if (mSubscriber != null) {
            mSubscriber.finish(url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(3)) {
            m.invocationDispatch(3, this, view, request, error);
            return;
        }

        LogUtils.d("onReceivedError new:" + error);
        // With a subscriber the base handler is skipped; HTTP errors below are only logged and
        // always reach the base.
        if (mSubscriber != null) {
            mSubscriber.onError();
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorReponse) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(4)) {
            m.invocationDispatch(4, this, view, request, errorReponse);
            return;
        }

        LogUtils.d("onReceivedError new:" + errorReponse);
        super.onReceivedHttpError(view, request, errorReponse);
    }

    public interface LoadUrlSubscriber {
        void onSuccess(String userName, String pwd);
        void onError();
        void finish(String url);
    }
}
