/*
 * Runs one self-contained human-verification session per call and keeps no state between calls.
 * startGeeTest builds a fresh utils and config for the activity and installs a listener. It then
 * initializes the utils and starts the custom flow right away. When the captcha is triggered, the
 * caller's entity JSON is sent as the request data. On a dialog result the success state is shown,
 * the callback gets the result string, and the utils are destroyed.
 */
package com.dalvivex.sdk.platform.config;

import android.app.Activity;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONObject;

public class ManMachineVerify {
    /**
     * Static director checked first in startGeeTest, dispatching with a null target; the listener
     * below checks its own.
     */
    public static RuntimeDirector m__m;

    /**
     * Receives the raw result string from onDialogResult; in this code it is the only way
     * startGeeTest reports back.
     */
    public interface GeeTestCallback {
        void onSuccess(String str);
    }

    public static void startGeeTest(Activity activity, JSONObject entity, GeeTestCallback callback) {
        RuntimeDirector m__m = ManMachineVerify.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, activity, entity, callback);
            return;
        }


        // Local to this call and captured by the listener, so each session's callbacks touch only
        // its own instances.
        GT3GeetestUtils gt3GeetestUtils = new GT3GeetestUtils(activity);
        GT3ConfigBean gt3ConfigBean = new GT3ConfigBean();
        // 设置验证模式
        gt3ConfigBean.setPattern(1);
        // 点空白处不关闭弹窗
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        // 自定义接口加载语言
        gt3ConfigBean.setLang(null);
        // 设置加载webview超时时间，单位毫秒
        gt3ConfigBean.setTimeout(10000);
        // 设置webview请求超时，单位毫秒
        gt3ConfigBean.setWebviewTimeout(10000);

        // 设置服务节点
        gt3ConfigBean.setGt3ServiceNode(GT3ServiceNode.NODE_NORTH_AMERICA);

        // 配置回调监听
        gt3ConfigBean.setListener(new GT3Listener() {
            public static RuntimeDirector m__m;

            @Override
            public void onButtonClick() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(4)) {
                    m__m1.invocationDispatch(4, this, ArrayHelper.EMPTY);
                    return;
                }


                // 将config实例传入，开始验证
                gt3ConfigBean.setApi1Json(entity);
                // Uses the entity captured from startGeeTest, set just above, so every click in
                // this session sends the same data.
                gt3GeetestUtils.getGeetest();
            }

            @Override
            public void onDialogResult(String result) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(6)) {
                    m__m1.invocationDispatch(6, this, result);
                    return;
                }




                // The success dialog is shown first, the caller's callback runs next while the
                // utils are still alive, and the utils are destroyed last.
                gt3GeetestUtils.showSuccessDialog();
                callback.onSuccess(result);

                gt3GeetestUtils.destory();
            }

            @Override
            public void onStatistics(String result) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(2)) {
                    m__m1.invocationDispatch(2, this, result);
                }


                // 官方错误信息统计回调
            }

            @Override
            public void onClosed(int num) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(5)) {
                    m__m1.invocationDispatch(5, this, num);
                }


                // 用户关闭验证码回调
            }

            @Override
            public void onSuccess(String result) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(3)) {
                    m__m1.invocationDispatch(3, this, result);
                }



                // 验证成功回调
            }

            @Override
            public void onFailed(GT3ErrorBean error) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, error);
                    return;
                }



                // Errors are only logged and the callback is not called, so the caller hears only
                // about results that reach onDialogResult.
                LogUtils.d("onError :" + error.toString());
                // 验证失败回调
            }

            @Override
            public void onReceiveCaptchaCode(int code) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(1)) {
                    m__m1.invocationDispatch(1, this, code);
                }


                // 验证码加载回调
            }
        });
        // init must come before startCustomFlow so the flow runs with this config and listener.
        gt3GeetestUtils.init(gt3ConfigBean);
        gt3GeetestUtils.startCustomFlow();
    }


}
