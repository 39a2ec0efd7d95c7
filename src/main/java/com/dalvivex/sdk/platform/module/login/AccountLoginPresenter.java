/*
 * Drives account-and-password login in two requests: check first asks the model for a risk
 * decision, then login submits the credentials and hands a success to LoginManager. If the risk
 * check demands a GeeTest challenge, the user name, password and request id are parked in fields,
 * and verification is started with this presenter as its callback. onSuccess later resumes with
 * login, using the parked values and the verification result. Each subscription is added to
 * compositeSubscription, and each method and anonymous subscriber first offers its call to its own
 * static director.
 */
package com.dalvivex.sdk.platform.module.login;

import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.openapi.ComboApplication;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber;
import com.dalvivex.sdk.platform.common.http.PhoneLoginEntityProgressSubscriber;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.ManMachineVerify;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;
import com.dalvivex.sdk.platform.trace.MDKOSTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class AccountLoginPresenter extends FlexibleLoginPresenter<AccountLoginPresenter, AccountModel> implements ManMachineVerify.GeeTestCallback {

    /**
     * Set from the challenge's "request_id" and later sent to login as the id; it stays null until
     * a GeeTest branch runs.
     */
    public String geeRequestID;
    /**
     * Parked credentials that onSuccess reads back; they keep the values of the last challenged
     * check until the next challenge replaces them.
     */
    public String pendingUserName;
    public String pendingPassword;

    public static RuntimeDirector m__m;

    public AccountLoginPresenter() {
        super("Login.OverseaAccountLogin", new AccountModel());
        // The platform list from the coordinator is computed once here and passed to
        // initOtherLoginAgent.
        initOtherLoginAgent(getPlatforms());
    }

    public void check(final String username, final String password) {
        RuntimeDirector m__m = AccountLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, new Object[]{username, password});
        } else {
            // The login-stage event is tracked before the checks below, so it is recorded even
            // when an empty field stops the flow with a toast and no request.
            MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_ACCOUNT, MDKOSTracker.LoginEvent.STAGE_LOGIN);
            if (TextUtils.isEmpty(username)) {
                ReplaceableUIManager.INSTANCE.showToast(OSTools.getString("username_empty"));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ReplaceableUIManager.INSTANCE.showToast(OSTools.getString("password_empty"));
                return;
            }

            // The risk check is sent with the "login" action, the "/shield/api/login" path, two
            // empty strings and the user name.
            Subscription subscription = mModel.check("login", "/shield/api/login", "", "", username).subscribe(new OverSeaProgressSubscriber<RiskyCheckEntity>() {

                public static RuntimeDirector m__m;

                @Override
                public String getNoticeText() {
                    RuntimeDirector director = m__m;
                    return (director != null && director.isRedirect(1)) ? (String) director.invocationDispatch(1, this, ArrayHelper.EMPTY) : OSTools.getString("login_request");
                }

                @Override
                public void call(RiskyCheckEntity riskyCheckEntity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, riskyCheckEntity);
                    } else {
                        String action = riskyCheckEntity.getAction();
                        // Only these two actions are handled; any other value ends the flow
                        // silently.
                        if (TextUtils.equals(action, "ACTION_GEETEST")) {
                            // A GeeTest action without challenge data, or one where isGee is
                            // false, also ends the flow with no message.
                            if (riskyCheckEntity.getGeetest() == null || !riskyCheckEntity.isGee()) {
                                return;
                            }

                            try {
                                JSONObject data = riskyCheckEntity.toGeeJson();
                                // If "request_id" is missing, getString throws before the
                                // credentials are parked, and the exception is only printed.
                                geeRequestID = data.getString("request_id");
                                // 暂存状态, 验证通过后继续登录流程
                                pendingUserName = username;
                                pendingPassword = password;

                                ManMachineVerify.startGeeTest(ComboApplication.getCurrentActivity(), data, AccountLoginPresenter.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals(action, "ACTION_NONE")) {
                            // No challenge was needed, so login runs with the check's id and empty
                            // GeeTest values.
                            login(username, password, riskyCheckEntity.getId(), "", "", "");
                        }
                    }

                }
            });
            compositeSubscription.add(subscription);
        }
    }

    public void login(final String username, String password, String id, String geeChallenge, String geeSecCode, String geeValidate) {
        RuntimeDirector m__m = AccountLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{username, password, id, geeChallenge, geeSecCode, geeValidate});
        } else {
            Subscription subscription = mModel.login(username, password, id, geeChallenge, geeSecCode, geeValidate).subscribe(new PhoneLoginEntityProgressSubscriber() {

                public static RuntimeDirector m__m;

                @Override
                public String getNoticeText() {
                    RuntimeDirector director = m__m;
                    return (director != null && director.isRedirect(1)) ? (String) director.invocationDispatch(1, this, ArrayHelper.EMPTY) : OSTools.getString("login_request");
                }

                @Override
                public void call0(PhoneLoginEntity phoneLoginEntity) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, phoneLoginEntity);
                    } else {
                        MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_ACCOUNT, MDKOSTracker.LoginEvent.STAGE_LOGIN_SUCCESS);
                        // The stored login account is the name the user typed, not one from the
                        // response, and the type is forced to TYPE_ACCOUNT. LoginManager then
                        // takes over with the entity's reactivation and device-grant flags, true,
                        // this flow's element id and this screen's class name.
                        AccountEntity account = phoneLoginEntity.getAccount().toAccount();
                        account.setLoginAccount(username);
                        account.setType(AccountEntity.TYPE_ACCOUNT);
                        SdkConfig.getInstance().setDeviceRemindShown(false);
                        LoginManager.getInstance().afterLogin(phoneLoginEntity.isReactivateRequired(), phoneLoginEntity.isDeviceGrantRequired(), true, account, "Login.OverseaAccountLogin", "com.dalvivex.sdk.platform.module.login.AccountLoginActivity");
                    }

                }

                @Override
                public void handleOnError(Throwable e) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(2)) {
                        director.invocationDispatch(2, this, e);
                    } else {
                        // The failure event is tracked before the base error handling runs.
                        MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_ACCOUNT, MDKOSTracker.LoginEvent.STAGE_LOGIN_FAILED);
                        super.handleOnError(e);
                    }

                }

            });
            compositeSubscription.add(subscription);
        }
    }

    /**
     * GeeTest callback: an empty result is ignored; otherwise the result must be JSON with
     * "geetest_challenge", "geetest_seccode" and "geetest_validate", and a missing key is logged
     * and no login is sent. It relies on check having parked the credentials and the request id
     * first.
     */
    @Override
    public void onSuccess(String result) {
        RuntimeDirector m__m = AccountLoginPresenter.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, result);
        } else {
            try {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject data = new JSONObject(result);
                login(pendingUserName, pendingPassword, geeRequestID,
                        data.getString("geetest_challenge"),
                        data.getString("geetest_seccode"),
                        data.getString("geetest_validate")
                );
            } catch (JSONException e) {
                ComboLog.e("onSuccess(@Nullable String result)", e);
            }
        }
    }

    public List<String> getPlatforms() {
        RuntimeDirector m__m = AccountLoginPresenter.m__m;
        return (m__m != null && m__m.isRedirect(3)) ? (List<String>) m__m.invocationDispatch(3, this, ArrayHelper.EMPTY) : CoordinatorUtils.INSTANCE.calculateLoginPlatforms();
    }
}
