/*
 * Logs the user out or switches account by clearing the current account in SdkConfig and reporting
 * the outcome to a LogoutCallback. Both public entry points call logout(callback,
 * needCollapseMask), and they differ only in the flag passed on to clearCurrentAccountEntity. Each
 * method first checks the static m__m: when it is set and isRedirect returns true for that
 * method's index, the call goes to invocationDispatch and the local body is skipped.
 */
package com.dalvivex.sdk.platform.module.logout;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.module.init.InitManager;

/**
 * 登出/切换帐号
 */
public class LogoutManager {

    /**
     * Holds the callback of the latest logout call and is overwritten on each call, including
     * calls that then stop at the init check.
     */
    public LogoutCallback mCallback;

    public static RuntimeDirector m__m;


    public static LogoutManager getInstance() {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            return (LogoutManager) director.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        // The instance lives in the nested Inner holder, so it is created the first time this line
        // runs, under the JVM's class-initialization locking.
        return Inner.INSTANCE;
    }

    /**
     * 注销操作
     *
     * @param callback 注销的回调
     */
    public void logout(LogoutCallback callback) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, callback);
            return;
        }
        // Passes true as needCollapseMask; switchRole runs the same flow with false.
        logout(callback, true);
    }

    /**
     * 切换帐号
     *
     * @param callback 切换帐号的回调
     */
    public void switchRole(LogoutCallback callback) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, callback);
            return;
        }
        logout(callback, false);
    }

    public void logout(LogoutCallback callback, boolean needCollapseMask) {

        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, callback, needCollapseMask);
            return;
        }
        mCallback = callback;
        // When the SDK is not initialised, the account is left untouched and only onFailed is
        // reported.
        if (!InitManager.INSTANCE.isInit()) {
            callback.onFailed("not init");
            return;
        }
        SdkConfig.getInstance().clearCurrentAccountEntity(needCollapseMask);
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    private static class Inner {

        public static final LogoutManager INSTANCE = new LogoutManager();
    }
}
