/*
 * Screen for signing in with an account name and password: it builds an AccountLoginLayout, shows
 * it in the host SdkActivity, registers itself for the layout's actions and its close control, and
 * pre-fills the user name. Register, forgot-password, login and close each look up a coordinator
 * element by a fixed "Login.OverseaAccountLogin.*" id and invoke it with a JSON payload, so the
 * actual work happens in whatever that element runs. The presenter comes from
 * AccountLoginComboUIEvent rather than being created here.
 */
package com.dalvivex.sdk.platform.module.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.config.GeeManager;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent;
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.login.view.AccountLoginLayout;
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout;
import com.dalvivex.sdk.platform.trace.MDKOSTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountLoginActivity extends FlexibleLoginActivity<AccountLoginActivity, AccountLoginPresenter> implements AccountLoginLayout.OnClickListener, View.OnClickListener {

    /**
     * Assigned in the constructor before configUserInfo runs, since that method may read the most
     * recent stored account from it.
     */
    public final AccountEntityDao accountEntityDao;

    public static RuntimeDirector m__m;

    public AccountLoginActivity(SdkActivity activity, Intent intent) {
        super(activity, intent);
        // 账号&密码登录
        MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_ACCOUNT, MDKOSTracker.LoginEvent.STAGE_REVEAL);

        accountEntityDao = new AccountEntityDaoImpl();
        List<MultipleLoginLayout> loginLayouts = getLoginSelectLayouts(0);
        AccountLoginLayout layout;
        // The layout form depends on whether any stored account of types 2 or 3 exists: a count of
        // zero selects the constructor with the extra false argument.
        if (accountEntityDao.countByTypes(2, 3) == 0) {
            layout = new AccountLoginLayout(activity, false, loginLayouts);
        } else {
            layout = new AccountLoginLayout(activity, loginLayouts);
        }

        activity.setContentView(layout);
        // The layout gets this instance for its own callbacks and, separately, as the View
        // listener of its close control, which arrives at onClick.
        layout.setClickListener(this);
        layout.setCloseOnClickListener(this);
        configUserInfo(layout, intent);
    }

    /**
     * Picks the name to pre-fill in this order: the current account if it is of TYPE_ACCOUNT; else
     * the "username" in the intent's "activity_bundle"; else the first stored account if it is of
     * TYPE_ACCOUNT. A null intent returns before the stored-account fallback, so nothing is
     * pre-filled in that case.
     */
    private void configUserInfo(AccountLoginLayout layout, Intent intent) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, layout, intent);
        } else {
            if (SdkConfig.getInstance().getCurrentAccountEntity() != null && SdkConfig.getInstance().getCurrentAccountEntity().getType() == AccountEntity.TYPE_ACCOUNT) {
                layout.setUserInfo(SdkConfig.getInstance().getCurrentAccountEntity().getLoginAccount());
            } else {
                if (intent == null) {
                    return;
                }
                Bundle extras = intent.getBundleExtra("activity_bundle");
                if (extras != null) {
                    // If the bundle lacks "username", getString yields null and that null is
                    // passed to the layout.
                    layout.setUserInfo(extras.getString("username"));
                } else {
                    // 没有extra
                    // 尝试从DB中拉最近账号
                    AccountEntity lastAccount = accountEntityDao.getFirstAccountEntity();
                    if (lastAccount != null && lastAccount.getType() == AccountEntity.TYPE_ACCOUNT) {
                        layout.setUserInfo(lastAccount.getLoginAccount());
                    }
                }
            }
        }
    }

    @Override
    public AccountLoginPresenter getPresenter() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        return (m__m != null && m__m.isRedirect(1)) ? (AccountLoginPresenter) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY) : AccountLoginComboUIEvent.Companion.getPresenter();
    }

    @Override
    public void register() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        } else {
            CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.RegisterButton").getInvocation().invoke(new JSONObject(), null);
        }
    }

    @Override
    public void forgetPwd() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
        } else {
            CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.ForgetPasswordButton").getInvocation().invoke(new JSONObject(), null);
        }

    }


    @Override
    public void enterGame(String username, String password) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, new Object[]{username, password});
        } else {
            // The typed credentials reach the element as a JSON object with the keys "account" and
            // "password"; no empty check is made here.
            Map<String, String> params = new HashMap<>();
            params.put("account", username);
            params.put("password", password);
            CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.LoginButton").getInvocation().invoke(new JSONObject(params), null);
        }

    }


    @Override
    public List<String> getPlatforms() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        return (m__m != null && m__m.isRedirect(6)) ? (List<String>) m__m.invocationDispatch(6, this, ArrayHelper.EMPTY) : CoordinatorUtils.INSTANCE.calculateLoginPlatforms();
    }

    /**
     * Replaces the base handler without calling it, so the base log line is skipped for this
     * screen.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, configuration);
        } else {
            GeeManager.getInstance().onConfigurationChanged();
        }
    }

    @Override
    public void onDestroy() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, ArrayHelper.EMPTY);
        } else {
            super.onDestroy();
        }
    }


    @Override
    public void onClick(View view) {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, view);
        } else {
            CoordinatorUtils.INSTANCE.getElementById("Login.OverseaAccountLogin.CloseButton").getInvocation().invoke(new JSONObject(), null);
        }
    }

    /**
     * When not redirected this is empty, so BaseActivity.onBackPressed never reopens a back module
     * from this screen and only coordinator listeners can act on a back press.
     */
    @Override
    public String getBackModel() {
        RuntimeDirector m__m = AccountLoginActivity.m__m;
        return (m__m != null && m__m.isRedirect(2)) ? (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY) : "";
    }

}
