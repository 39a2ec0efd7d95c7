/* Stand-in for the captcha service's SDK: the events of a captcha flow. */
package com.geetest.sdk;

public abstract class GT3Listener {
    /** The user asked to verify: the app gives the challenge (setApi1Json) and calls getGeetest. */
    public void onButtonClick() {}

    /** The user solved the captcha: result holds geetest_challenge, geetest_validate, geetest_seccode. */
    public void onDialogResult(String result) {}

    public void onStatistics(String result) {}

    public void onClosed(int num) {}

    public void onSuccess(String result) {}

    public void onFailed(GT3ErrorBean error) {}

    public void onReceiveCaptchaCode(int code) {}
}
