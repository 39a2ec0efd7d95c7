/*
 * Holds one shared human-verification setup and sends its events to the subscriber added most
 * recently. configGee must run first. It builds the GT3GeetestUtils and GT3ConfigBean that
 * startFlow, showSuccessDialog and showFailedDialog use without a null check. Subscribers join
 * with add and leave through onDestroy. The listener always reads the last list element, so a
 * newer subscriber takes over until it leaves. onButtonClick sends that subscriber's key JSON and
 * starts the request, and onDialogResult hands it the result.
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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 人机校验封装
 */
public class GeeManager {
    /**
     * Static director checked first in each method here. When it is set and isRedirect is true for
     * the method's index, the call goes to invocationDispatch instead of the body; getInstance
     * dispatches with a null target.
     */
    public static RuntimeDirector m__m;
    /**
     * Created eagerly when the class loads; getInstance returns it unless redirected.
     */
    public static final GeeManager INSTANCE = new GeeManager();


    public static GeeManager getInstance() {
        RuntimeDirector m__m = GeeManager.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (GeeManager) m__m.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }


        return INSTANCE;
    }

    /**
     * Both stay null until configGee runs, and each later configGee call replaces them with a new
     * pair bound to that call's activity.
     */
    public GT3GeetestUtils gt3GeetestUtils;
    public GT3ConfigBean gt3ConfigBean;


    /**
     * 初始化人机校验插件
     *
     * @param activity
     */
    public void configGee(Activity activity) {
        RuntimeDirector m__m = GeeManager.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, activity);
            return;
        }

        gt3GeetestUtils = new GT3GeetestUtils(activity);
        gt3ConfigBean = new GT3ConfigBean();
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
            // The listener's own static director, whose indexes are separate from the outer
            // class's.
            public static RuntimeDirector m__m;

            @Override
            public void onButtonClick() {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(5)) {
                    m__m1.invocationDispatch(5, this, ArrayHelper.EMPTY);
                    return;
                }


                // 将config实例传入，开始验证
                if (!subscribers.isEmpty()) {
                    // With no subscribers the click is ignored and no request starts; otherwise
                    // the newest subscriber supplies the request data.
                    JSONObject geeKey = subscribers.get(subscribers.size() - 1).getGeeKey();
                    LogUtils.d("onButtonClick :" + geeKey.toString());
                    gt3ConfigBean.setApi1Json(geeKey);
                    // setApi1Json comes first so that getGeetest sends this subscriber's key.
                    gt3GeetestUtils.getGeetest();
                }
            }

            @Override
            public void onDialogResult(String result) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(6)) {
                    m__m1.invocationDispatch(6, this, result);
                    return;
                }




                // The result goes to the latest subscriber. The dialog stays open until
                // showSuccessDialog or showFailedDialog is called.
                if (!subscribers.isEmpty()) {
                    subscribers.get(subscribers.size() - 1).onSuccess(result);
                }


            }

            @Override
            public void onStatistics(String result) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(0)) {
                    m__m1.invocationDispatch(0, this, result);
                }


                // 官方错误信息统计回调
            }

            @Override
            public void onClosed(int num) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(1)) {
                    m__m1.invocationDispatch(1, this, num);
                }


                // 用户关闭验证码回调

            }

            @Override
            public void onSuccess(String result) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(2)) {
                    m__m1.invocationDispatch(2, this, result);
                }



                // 验证成功回调
            }

            @Override
            public void onFailed(GT3ErrorBean error) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(3)) {
                    m__m1.invocationDispatch(3, this, error);
                    return;
                }



                // Failures are only logged; no subscriber is notified.
                LogUtils.d("onError :" + error.toString());
                // 验证失败回调
            }

            @Override
            public void onReceiveCaptchaCode(int code) {
                RuntimeDirector m__m1 = m__m;
                if (m__m1 != null && m__m1.isRedirect(4)) {
                    m__m1.invocationDispatch(4, this, code);
                }


                // 验证码加载回调
            }

        });

        gt3GeetestUtils.init(gt3ConfigBean);
    }


    /**
     * Ordered list used like a stack: duplicates are kept, and the last entry receives both
     * button-click and dialog-result handling.
     */
    public ArrayList<GeeSubscriber> subscribers = new ArrayList<>();

    /**
     * 添加订阅者
     *
     * @param subscriber
     */
    public void add(GeeSubscriber subscriber) {
        RuntimeDirector m__m = GeeManager.this.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, subscriber);
            return;
        }

        subscribers.add(subscriber);
    }

    public void startFlow() {
        RuntimeDirector m__m = GeeManager.this.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }

        // Starts the custom flow on the utils built by configGee, so configGee must have run
        // first.
        gt3GeetestUtils.startCustomFlow();
    }

    public void showSuccessDialog() {
        RuntimeDirector m__m = GeeManager.this.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }


        // Like startFlow, relies on configGee having set gt3GeetestUtils.
        gt3GeetestUtils.showSuccessDialog();
    }

    public void showFailedDialog() {
        RuntimeDirector m__m = GeeManager.this.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }


        gt3GeetestUtils.showFailedDialog();
    }


    public void onConfigurationChanged() {
        RuntimeDirector m__m = GeeManager.this.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
            return;
        }


        // Null-checked, so it does nothing before configGee has run.
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.changeDialogLayout();
        }
    }

    public void onDestroy(GeeSubscriber subscriber) {
        RuntimeDirector m__m = GeeManager.this.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, subscriber);
            return;
        }


        // ArrayList.remove drops only the first equal entry, so a subscriber added twice still
        // leaves one copy and keeps the utils alive.
        if (subscribers != null) {
            // Destroys the shared utils once no subscribers remain. The field is not
            // cleared afterwards.
            subscribers.remove(subscriber);
        }
        // Also covers a null list; with entries left, the shared utils keep serving the remaining
        // subscribers.
        if (gt3GeetestUtils != null && (subscribers == null || subscribers.isEmpty())) {
            gt3GeetestUtils.destory();
        }
    }
}
