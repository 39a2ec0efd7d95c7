/*
 * Drives the account login flow as a process-wide singleton. login() picks a starting screen from
 * the locally stored account and the login_status_os preference, and most screens open by starting
 * SdkActivity with a "model" extra that names the screen class. Whoever finishes authentication
 * calls afterLogin(), which stores the result in SdkConfig and the local account table, then
 * either detours to a follow-up screen or reports success through loginResult(). The shared
 * mCallback and logining fields tie these steps together: afterLogin() accepts a result only after
 * login() has set logining, and loginResult() clears it.
 */
package com.dalvivex.sdk.platform.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvinor.module.platform.TokenInvalidAction;
import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.common.ComboNetClient;
import com.landaren.combo.common.ComboResponseCallback;
import com.landaren.combo.framework.LifecycleObservable;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.utils.JSONHelper;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.UIEventCoordinator;
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.coordinator.CommonLoadingUIEvent;
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.module.bind.BindManager;
import com.dalvivex.sdk.platform.module.init.InitManager;
import com.dalvivex.sdk.platform.module.login.agent.LoginAgent;
import com.dalvivex.sdk.platform.module.other.DeviceSafeManager;
import com.dalvivex.sdk.platform.module.realname.RealNameManager;
import com.dalvivex.sdk.platform.module.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

    /**
     * Receives the outcome of the current login. It is replaced by login(), by accountLogin() with
     * a non-null argument and by setCallback(), and it is read by loginResult(), loginCancel() and
     * loginFailed().
     */
    public LoginCallback mCallback;
    /**
     * A plain list with no duplicate check, so registering one callback twice keeps two entries,
     * and a single unregister removes only the first of them.
     */
    public final List<IMiHoYoSDKNotifyCallback> notifyCallbacks = new ArrayList<>();

    /**
     * Shared by afterLogin() and checkUserState() for reading and persisting account records.
     */
    public AccountEntityDao accountEntityDao;

    /**
     * Set by login() and cleared only by loginResult(); afterLogin() rejects every call made while
     * it is false.
     */
    public boolean logining;

    private LoginManager() {
        accountEntityDao = new AccountEntityDaoImpl();
        LifecycleObservable.INSTANCE.registerApplicationObserver(new LifecycleObservable.ApplicationLifecycleCallback() {
            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
                if (LoginAgent.isThirdPartyFlowInProcess()) {
                    return;
                }
            }
        });
    }

    public void registerMiHoYoSDKNotifyCallback(IMiHoYoSDKNotifyCallback callback) {
        notifyCallbacks.add(callback);
    }

    public void unregisterMiHoYoSDKNotifyCallback(IMiHoYoSDKNotifyCallback callback) {
        notifyCallbacks.remove(callback);
    }

    /**
     * Returns the field itself, so changes made through the returned list affect later
     * registrations.
     */
    public List<IMiHoYoSDKNotifyCallback> getNotifyCallbacks() {
        return notifyCallbacks;
    }

    /**
     * Holder idiom: INSTANCE is created when Inner is first loaded, which happens on the first
     * getInstance() call, and JVM class initialization runs that creation once.
     */
    private static class Inner {
        public static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Inner.INSTANCE;
    }

    private void configEvents() {
        //初始化登入事件
        UIEventCoordinator.Companion.getInstance().registerGeneralUIFlow();
        UIEventCoordinator.Companion.getInstance().registerBindUIFlow();
        UIEventCoordinator.Companion.getInstance().registerLoginUIFlow();
    }


    /**
     * sdk内部使用
     *
     * @param mCallback
     */
    public void login(LoginCallback mCallback) {
        // The UI flows are registered on every entry, even when the callback is null or init has
        // not finished, because the checks come after this call.
        configEvents();
        if (mCallback == null) {
            LogUtils.w("Game calls login but the callback is null.Game should check please!");
            return;
        }
        // Without init, the failure goes to the argument and the stored mCallback stays unchanged.
        if (!InitManager.INSTANCE.isInit()) {
            mCallback.onFailed(OSTools.getString("init_first"));
            return;
        }
        this.mCallback = mCallback;
        AccountEntityDao accountEntityDao = new AccountEntityDaoImpl();
        AccountEntity accountEntity = accountEntityDao.getFirstAccountEntity();
        // Marks a login as in progress so that afterLogin() will accept a result.
        logining = true;
        boolean loginStatusOs = PreferenceTools.getBoolean(ComboApplication.getContext(), "login_status_os");
        // There are three outcomes. A stored account with the flag false shows the loading UI and
        // starts verification. A stored account with the flag true and at least one record of type
        // 2 or 3 opens the selection screen. Anything else, including no stored account, shows the
        // account login UI. afterLogin() writes the flag back to false after each accepted login.
        if (null != accountEntity && !loginStatusOs) {
            ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Loading").showUI();
            CommonLoadingUIEvent.Companion.startVerify();
        } else {
            if (null != accountEntity && loginStatusOs) {
                long accountCount = accountEntityDao.countByTypes(2, 3);
                if (accountCount > 0) {
                    //有海外账号则弹出选择界面
                    selectUi();
                    return;
                }
            }
            //直接登入海外账号界面
            ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.OverseaAccountLogin").showUI();
        }
    }

    /**
     * setFlags replaces any earlier flags on the intent with NEW_TASK and CLEAR_TOP.
     */
    public void selectUi() {
        Activity activity = ComboApplication.getCurrentActivity();

        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.SelectUiActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    /**
     * sdk内部使用
     *
     * @param mCallback
     */
    public void accountLogin(LoginCallback mCallback) {
        // A null argument keeps the callback stored earlier, so this screen can reuse the one set
        // by login().
        if (null != mCallback) {
            this.mCallback = mCallback;
        }
        Activity activity = ComboApplication.getCurrentActivity();

        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.AccountLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * sdk内部使用
     *
     * @param mCallback
     * @param paramsBundle
     */
    public void accountLogin(LoginCallback mCallback, Bundle paramsBundle) {
        if (null != mCallback) {
            this.mCallback = mCallback;
        }
        Activity activity = ComboApplication.getCurrentActivity();

        Intent intent = new Intent(activity, SdkActivity.class);
        // The caller's bundle is forwarded under "activity_bundle" for the login screen to read.
        intent.putExtra("activity_bundle", paramsBundle);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.AccountLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

    }

    /**
     * 自动登录
     */
    public void autoLogin() {

        // Only opens the auto-login notice screen; neither mCallback nor logining is touched.
        Activity activity = ComboApplication.getCurrentActivity();

        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.AutoLoginNoticeActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void showWeb(String url, String customizedTabsOrder) {
        // When the login UI is native, the web page gets AccountLoginActivity as its return
        // target; otherwise the target is an empty string.
        if (CoordinatorUtils.INSTANCE.isUIEventNative("Login.OverseaAccountLogin")) {
            WebManager.getInstance().load(url, "com.dalvivex.sdk.platform.module.login.AccountLoginActivity", null, customizedTabsOrder);
        } else {
            WebManager.getInstance().load(url, "", null, customizedTabsOrder);
        }
    }

    public LoginCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LoginCallback mCallback) {
        this.mCallback = mCallback;

    }

    /**
     * Clears the in-progress flag before notifying, so a repeated afterLogin() for the same
     * attempt is rejected. With no callback set, the result is dropped.
     */
    public void loginResult(String uid, String accessToken, boolean bindVerify, String country) {

        logining = false;
        if (mCallback != null) {
            mCallback.onSuccess(uid, accessToken, bindVerify, country);
        }
    }

    /**
     * Returns true only when the login completes and its UI is closed; every rejection or detour
     * returns false. tempAccount is staged in SdkConfig before any branch runs.
     */
    public boolean afterLogin(boolean needReActive, boolean needDeviceGrant, boolean checkBindEmailAndDeviceRemind, AccountEntity tempAccount, String uiEventName, String backModel) {
        if (!LoginManager.getInstance().logining) {
            return false;
        }
        if (null == tempAccount) {
            return false;
        }

        SdkConfig.getInstance().setTempAccountEntity(tempAccount);

        // When the uid already exists locally, the incoming entity adopts the stored row id and
        // local data before it is saved.
        AccountEntity account = accountEntityDao.getFirstAccountEntityByUid(tempAccount.getUid());
        if (null != account) {
            tempAccount.setId(account.getId());
            tempAccount.setLocalData(account);
        }
        // Reactivation takes priority over device grant. Both branches drop the current account
        // and the local record for this uid, and neither calls loginResult().
        if (needReActive) {
            SdkConfig.getInstance().clearCurrentAccountEntity();
            accountEntityDao.deleteByUid(tempAccount.getUid());
            gotoReactivateAccount(backModel);
            return false;
        } else if (needDeviceGrant) {
            SdkConfig.getInstance().clearCurrentAccountEntity();
            accountEntityDao.deleteByUid(tempAccount.getUid());
            boolean canSwitchMethod = false;
            String grantMethod = "";
            boolean hasMobile = !TextUtils.isEmpty(tempAccount.getMobile());
            boolean hasEmail = !TextUtils.isEmpty(tempAccount.getEmail());
            // Email is preferred over mobile, and switching is offered only when both exist. For
            // example, an empty email with a mobile set gives Way_BindMobile, not switchable; both
            // set gives Way_Email, switchable; neither gives an empty method.
            if (hasEmail) {
                grantMethod = "Way_Email";
            } else if (hasMobile) {
                grantMethod = "Way_BindMobile";
            }
            if (hasMobile && hasEmail) {
                canSwitchMethod = true;
            }
            gotoGrantDevice(grantMethod, canSwitchMethod);
            return false;
        }
        // Only on this path is the staged account promoted to current and saved, and the
        // login_status_os flag cleared for the next login() call.
        SdkConfig.getInstance().temp2Current();
        accountEntityDao.saveOrUpdate(tempAccount);
        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", false);
        // The follow-up checks run in order, and only the first that applies is shown: real name,
        // then the device reminder when the caller asked for it, then email binding if the
        // reminder has not been shown. These paths return false and leave logining set.
        if (RealNameManager.Companion.needRealName(tempAccount)) {
            gotoRealName();

        } else if (checkBindEmailAndDeviceRemind && DeviceSafeManager.Companion.getInstance().needDeviceRemind()) {
            DeviceSafeManager.Companion.getInstance().deviceRemind();
        } else if (!SdkConfig.getInstance().getDeviceRemindShown() && BindManager.Companion.getInstance().needBindEmail()) {
            BindManager.Companion.getInstance().bindEmail();
        } else {
            loginResult(tempAccount.getUid(), tempAccount.getToken(), tempAccount.getType() == AccountEntity.TYPE_GUEST, tempAccount.getCountry());
            // With no UI event name the current activity is finished, so callers using a
            // replaceable UI must pass its event name to have it closed.
            if (uiEventName == null) {
                ComboApplication.getCurrentActivity().finish();
            } else {
                ReplaceableUIManager.INSTANCE.getInterfaceEvent(uiEventName).closeUI();
            }
            return true;
        }
        return false;

    }

    private void gotoGrantDevice(String grantMethod, boolean canSwithMethod) {
        Activity activity = ComboApplication.getCurrentActivity();

        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity");
        intent.putExtra("device_grant_way", grantMethod);
        intent.putExtra("device_grant_switchable", canSwithMethod);
        // addFlags keeps any flags already on the intent, unlike the setFlags used by the public
        // launchers.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void gotoReactivateAccount(String backModel) {
        Activity activity = ComboApplication.getCurrentActivity();
        Intent intent = new Intent(ComboApplication.getCurrentActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity");
        // back_model is added only when it is non-empty, so the reactivation screen gets no extra
        // rather than an empty one.
        if (!TextUtils.isEmpty(backModel)) {
            intent.putExtra("back_model", backModel);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void gotoRealName() {
        RealNameManager.Companion.getInstance().open();
    }


    /**
     * Notifies the callback if one is set, then clears the tracer account info in SdkConfig in
     * every case.
     */
    public void loginCancel() {
        if (null != mCallback) {
            mCallback.onCancel();
        }
        SdkConfig.getInstance().clearTracerAccountInfo();
    }

    /**
     * Wraps the code and message in a JSON object with string values: code 1001 with "timeout"
     * gives ret "1001" and msg "timeout". Nothing is sent when no callback is set.
     */
    public void loginFailed(int code, String errMsg) {
        if (null != mCallback) {
            Map<String, String> map = new HashMap<>();
            map.put("ret", "" + code);
            map.put("msg", errMsg);
            mCallback.onFailed(JSONHelper.INSTANCE.toJSONString(map));
        }
    }

    /**
     * Returns the current account's email, mobile, ID card and email-verify values as read before
     * any network reply arrives; all four are empty strings when no account is current. The
     * tokenVerify request then refreshes the stored account, which affects only later calls.
     */
    public String checkUserState() {
        Map<String, String> data = new HashMap<>();
        data.put("email", "");
        data.put("mobile", "");
        data.put("idcard", "");
        data.put("is_email_verify", "");
        AccountEntity accountEntity = SdkConfig.getInstance().getCurrentAccountEntity();
        if (null == accountEntity) {
            LogUtils.d("account is null");
            return JSONHelper.INSTANCE.toJSONString(data);
        }
        data.put("email", accountEntity.getNotNullEmail());
        data.put("mobile", accountEntity.getNotNullMobile());
        data.put("idcard", accountEntity.getNotNullIdentityCard());
        data.put("is_email_verify", accountEntity.getNotNullEmailVerify());
        final Map<String, String> param = new HashMap<>();
        // Verification sends the uid and token of the current account, with the caller's language
        // in the X-Rpc-Language header.
        param.put("uid", accountEntity.getUid());
        param.put("token", accountEntity.getToken());
        ComboNetClient.Companion.defaultInstance().requestWithUrlId("tokenVerify")
                .withRequestConfig((OkHttpRequestBuilder builder) -> builder
                        .post(param)
                        .header("X-Rpc-Language", SDKInfo.INSTANCE.getCallerInfo().getLanguage()))
                .enqueue(new ComboResponseCallback<PhoneLoginEntity>() {
                    @Override
                    public void onFailure(int code, Throwable t) {
                        LogUtils.d("check user state failed,code:" + code + " msg:" + t.getMessage());
                        // Only an invalid-token failure triggers TokenInvalidAction, which gets an
                        // empty message when the throwable has none; other failures are only
                        // logged.
                        if (code == APIException.TOKEN_INVALID) {
                            String msg = t.getMessage() == null ? "" : t.getMessage();
                            TokenInvalidAction.INSTANCE.invoke(ComboApplication.getCurrentActivity(), msg, null);
                        }

                    }

                    @Override
                    public void onSuccess(PhoneLoginEntity entity) {
                        if (null == entity) {
                            return;
                        }
                        // A reply is ignored when the login_status_os flag is set or the returned
                        // uid differs from the captured account, so a stale response cannot
                        // overwrite another account's data.
                        boolean isOSLogin = PreferenceTools.getBoolean(ComboApplication.getContext(), "login_status_os");
                        if (isOSLogin) {
                            return;
                        }
                        AccountEntity remoteAccount = entity.getAccount().toAccount();
                        if (!accountEntity.getUid().equals(remoteAccount.getUid())) {
                            return;
                        }
                        // Profile fields are copied unconditionally, but the token is copied only
                        // when the server returns a non-empty one; otherwise the existing token is
                        // kept.
                        String token = remoteAccount.getToken();
                        accountEntity.setEmail(remoteAccount.getEmail());
                        accountEntity.setMobile(remoteAccount.getMobile());
                        accountEntity.setIdentityCard(remoteAccount.getIdentityCard());
                        accountEntity.setEmailVerify(remoteAccount.getEmailVerify());
                        if (!TextUtils.isEmpty(token)) {
                            accountEntity.setToken(token);
                        }
                        // The entity object obtained from SdkConfig is changed in place before it
                        // is saved.
                        accountEntityDao.saveOrUpdate(accountEntity);
                    }
                });
        return JSONHelper.INSTANCE.toJSONString(data);
    }

}
