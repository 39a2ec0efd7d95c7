/*
 * Makes the WebView skip any URL that does not start with http by returning true, and leaves http
 * and https URLs to the default WebViewClient handling. For example, a mailto: link returns true
 * and is not loaded. As in the dialogs, m__m can take over this method through the index 0
 * redirect.
 */
package com.landaRen.support.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class BaseWebViewClient extends WebViewClient {

    // Runtime Director
    public static RuntimeDirector m__m;

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        RuntimeDirector m__m = BaseWebViewClient.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (boolean) m__m.invocationDispatch(0, this, webView, s);
        }
        // Swallow non-http(s) schemes
        if (!s.startsWith("http") && !s.startsWith("https")) {
            return true;
        }

        return super.shouldOverrideUrlLoading(webView, s);
    }

}
