/*
 * Base subscriber that passes each successful value to the subclass's call and turns a failed
 * request into a localized toast on the main thread. onError first gives handleOnError the error.
 * If the subclass has set interruptOnError(true) by then, no toast is shown; otherwise a runnable
 * on mainHandler picks the message by exception type and then calls onCompleted.
 * getAPIExceptionShow and isApiExceptionShow let a subclass replace the text of, or suppress, the
 * APIException toast. Every method first checks the static m__m, and when it is set and isRedirect
 * is true for that method's index, the call goes to invocationDispatch instead of the body.
 */
package com.torvinor.module.platform.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landaRen.support.http.APIException;
import com.landaRen.support.http.SafeSubscriber;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.net.rxadapter.HttpException;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 简单的 Subscribe，完成了错误 Toast 提示
 */
public abstract class SimpleSubscriber<T> extends SafeSubscriber<T> {

    /**
     * Null means every method runs its own body; each method here checks it with its own fixed
     * index, 0 through 6, and each anonymous runnable has its own field checked with index 0.
     */
    public static RuntimeDirector m__m;

    /**
     * 主线程Handler，用于显示错误提示
     */
    public final Handler mainHandler;

    /**
     * Set through interruptOnError, for example from handleOnError, to skip the error toast; it
     * starts false and onStart clears it again.
     */
    public boolean interruptEnabled;

    public SimpleSubscriber() {
        // Bound to the main looper so the toast can be posted from whichever thread delivers
        // onError.
        mainHandler = new Handler(Looper.getMainLooper());
        interruptEnabled = false;
    }

    @Override
    public void onStart() {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);

        } else {
            super.onStart();
            LogUtils.i("SimpleSubscriber onStart");
            // Cleared on each start so that an interrupt requested for an earlier request does not
            // suppress this request's toast.
            interruptEnabled = false;
        }
    }

    @Override
    public void onCompleted() {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);

        } else {
            // Only logs here; onNext and the error runnable both call this, so a subclass override
            // runs after each value and after each error toast path.
            LogUtils.i("http complete");
        }
    }

    @Override
    public void onError(final Throwable e) {
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, e);

        } else {
            super.onError(e);
            // The subclass sees the error first; it may interrupt the toast below.
            handleOnError(e);
            // When interrupted the method returns here, so neither the toast nor the onCompleted
            // call at the end of the runnable happens.
            if (interruptEnabled) {
                return;
            }
            mainHandler.post(new Runnable() {
                public static RuntimeDirector m__m;

                @Override
                public void run() {
                    if (m__m != null && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);

                    } else {
                        // Both texts are looked up on the main thread when the runnable runs;
                        // unKnownHost is also the fallback for every unmatched case below.
                        String unKnownHost = MultiLangManager.INSTANCE.getString("http_unknow_host");
                        String tipOutTime = MultiLangManager.INSTANCE.getString("http_time_out");
                        if (e instanceof APIException) {
                            // The API toast is posted a further 200 ms later on a new main-thread
                            // Handler; when this returns false nothing is shown, but the error is
                            // still logged and onCompleted still runs.
                            if (isApiExceptionShow()) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public static RuntimeDirector m__m;

                                    @Override
                                    public void run() {
                                        if (m__m != null && m__m.isRedirect(0)) {
                                            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);

                                        } else {
                                            // Text is chosen in order: the subclass's
                                            // getAPIExceptionShow if non-empty, else the
                                            // exception's describe text, else the unknown-host
                                            // string; with the default empty override the describe
                                            // text wins.
                                            if (!TextUtils.isEmpty(getAPIExceptionShow())) {
                                                ReplaceableUIManager.INSTANCE.showToast(getAPIExceptionShow());
                                            } else {
                                                if (TextUtils.isEmpty(((APIException) e).getDescribe())) {
                                                    ReplaceableUIManager.INSTANCE.showToast(unKnownHost);
                                                } else {
                                                    ReplaceableUIManager.INSTANCE.showToast(((APIException) e).getDescribe());
                                                }
                                            }
                                        }
                                    }
                                }, 200);
                            }
                            LogUtils.e("http error " + e.getMessage());
                        } else if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            // 429 is tested first because it would otherwise match the 4xx prefix
                            // test below.
                            if (exception.code() == 429) {
                                String sendMore = MultiLangManager.INSTANCE.getString("status_code_429");
                                ReplaceableUIManager.INSTANCE.showToast(sendMore);
                            } else if (String.valueOf(((HttpException) e).code()).startsWith("4")) {
                                ReplaceableUIManager.INSTANCE.showToast(MultiLangManager.INSTANCE.getString("status_code_4xx") + "(" + exception.code() + ")");
                            } else if (String.valueOf(((HttpException) e).code()).startsWith("5")) {
                                ReplaceableUIManager.INSTANCE.showToast(MultiLangManager.INSTANCE.getString("status_code_5xx") + "(" + exception.code() + ")");
                            } else {
                                // Codes starting with any other digit fall back to the
                                // unknown-host text.
                                ReplaceableUIManager.INSTANCE.showToast(unKnownHost);
                            }
                        } else if (e instanceof UnknownHostException) {
                            ReplaceableUIManager.INSTANCE.showToast(unKnownHost);
                        } else if (e instanceof SocketTimeoutException) {
                            ReplaceableUIManager.INSTANCE.showToast(tipOutTime);
                        } else if (e instanceof ConnectException) {
                            ReplaceableUIManager.INSTANCE.showToast(unKnownHost);
                        } else {
                            ReplaceableUIManager.INSTANCE.showToast(unKnownHost);
                        }
                        LogUtils.w(e);
                        // Completes on the main thread right after posting; the delayed
                        // APIException toast can still appear after this call.
                        SimpleSubscriber.this.onCompleted();
                    }
                }
            });

        }
    }

    /**
     * 如果是 APIException 的错误，子类希望显示的错误
     *
     * @return 可以返回 null
     */
    public String getAPIExceptionShow() {
        // The default empty string makes the APIException toast fall back to the exception's
        // describe text; a subclass returns non-empty text to replace it.
        if (m__m != null && m__m.isRedirect(2)) {
            return (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);

        } else {
            return "";
        }
    }

    /**
     * 是否显示api层面产生的错误
     */
    public boolean isApiExceptionShow() {
        // The default true shows APIException toasts; returning false suppresses only that kind,
        // while other error types still show a toast.
        if (m__m != null && m__m.isRedirect(3)) {
            return (Boolean) m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);

        } else {
            return true;
        }
    }

    @Override
    public void onNext(T t) {
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, t);

        } else {
            // Each value goes to call and then to onCompleted, so onCompleted runs once per
            // emitted value.
            call(t);
            onCompleted();
        }

    }

    /**
     * 为 true 时，onError 不再显示错误提示
     */
    public void interruptOnError(boolean interruptOnError) {
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, interruptOnError);

        } else {
            // Takes effect only if set before onError checks the flag, that is after onStart and
            // no later than inside handleOnError, since onStart clears it.
            interruptEnabled = interruptOnError;
        }
    }

    /**
     * A failed request, for the subclass to handle; runs before the error toast.
     */
    public void handleOnError(Throwable e) {
    }

    /**
     * 执行正确的返回后，子类处理的方法
     */
    public abstract void call(T t);

}
