/* Stand-in for the captcha service's SDK (not on any registry): its settings of one captcha flow. */
package com.geetest.sdk;

import com.geetest.sdk.utils.GT3ServiceNode;

import org.json.JSONObject;

public class GT3ConfigBean {
    int pattern;
    boolean canceledOnTouchOutside;
    String lang;
    int timeout;
    int webviewTimeout;
    GT3ServiceNode serviceNode;
    GT3Listener listener;
    JSONObject api1Json;

    public void setPattern(int pattern) { this.pattern = pattern; }
    public void setCanceledOnTouchOutside(boolean canceled) { this.canceledOnTouchOutside = canceled; }
    public void setLang(String lang) { this.lang = lang; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setWebviewTimeout(int timeout) { this.webviewTimeout = timeout; }
    public void setGt3ServiceNode(GT3ServiceNode node) { this.serviceNode = node; }
    public void setListener(GT3Listener listener) { this.listener = listener; }
    /** The challenge the SDK's server gave (gt, challenge, success, new_captcha). */
    public void setApi1Json(JSONObject json) { this.api1Json = json; }
}
