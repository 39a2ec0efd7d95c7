/*
 * Drives automatic login from the first stored account. startVerify tracks reveal events and loads
 * that account; when none exists, it closes this interface and opens account login. Otherwise it
 * posts work on a new Handler. Third-party accounts with an expired game token go to
 * loginWithCache. Guest accounts request a fresh signed guest login, and the rest verify their
 * saved uid and token. Results go to LoginManager. On failure, login_status_os is saved, this
 * interface is closed, and another login UI is opened. Every subscription is added to
 * compositeSubscription, and onDestroy drops the handler.
 */
package com.dalvivex.sdk.platform.module.login;

import android.os.Bundle;
import android.os.Handler;

import com.torvinor.module.platform.http.SimpleSubscriber;
import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.db.dao.AccountEntityDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.trace.MDKOSTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscription;

public class AutoLoginNoticePresenter extends FlexibleLoginPresenter<AutoLoginNoticePresenter, AutoLoginNoticeModel> {
    public static RuntimeDirector m__m;

    /**
     * Reads the first stored account and deletes it when its token is rejected.
     */
    public final AccountEntityDao accountEntityDao = new AccountEntityDaoImpl();

    /**
     * Created anew on every startVerify call and set to null in onDestroy.
     */
    public Handler mTimeHandler;

    public AutoLoginNoticePresenter() {
        // Registers under "Common.Loading". The platform list holds the last account's third-party
        // type name, or is null when there is none.
        super("Common.Loading", new AutoLoginNoticeModel());
        initOtherLoginAgent(getPlatforms());
    }

    public void startVerify() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(0)) {
            m.invocationDispatch(0, this, new Object[0]);
            return;
        }
        // report loads the first stored account on its own, so the DAO is read twice per call.
        report();
        final AccountEntity accountEntity = check();
        // check has already switched to the account login UI when it returns null.
        if (accountEntity == null) {
            return;
        }
        // A no-argument Handler binds to the calling thread's Looper, so startVerify must run on a
        // Looper thread. A delay of 0 still defers the work until the current message has
        // finished.
        mTimeHandler = new Handler();
        int type = accountEntity.getType();
        if (accountEntity.isThirdPartyAccount() && accountEntity.isThirdPartyAccountGameTokenExpired()) {
            mTimeHandler.postDelayed(new Runnable() {
                public static RuntimeDirector m__m;

                @Override
                public void run() {
                    RuntimeDirector m = m__m;
                    if ((m != null) && m.isRedirect(0)) {
                        m.invocationDispatch(0, this, new Object[0]);
                        return;
                    }
                    // Reuses the stored type so the base presenter can log in again with that
                    // third-party platform.
                    loginWithCache(type);
                }
            }, 0);
        } else {
            mTimeHandler.postDelayed(new Runnable() {
                public static RuntimeDirector m__m;

                @Override
                public void run() {
                    RuntimeDirector m = m__m;
                    if ((m != null) && m.isRedirect(0)) {
                        m.invocationDispatch(0, this, new Object[0]);
                        return;
                    }
                    // Token verification, or a guest login for guest accounts, runs on the
                    // handler's thread.
                    startVerify(accountEntity);
                }
            }, 0L);
        }
    }

    private AccountEntity check() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(1)) {
            return (AccountEntity) m
                    .invocationDispatch(1, this, new Object[0]);
        }

        AccountEntity accountEntity = accountEntityDao.getFirstAccountEntity();
        if (accountEntity == null) {
            // Closes this interface and opens account login in its place.
            ReplaceableUIManager.INSTANCE.getInterfaceEvent(getInterfaceId()).closeUI();
            ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.OverseaAccountLogin").showUI();
            return null;
        }
        return accountEntity;
    }

    private void startVerify(AccountEntity accountEntity) {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(2)) {
            m.invocationDispatch(2, this, new Object[]{accountEntity});
            return;
        }
        // Captured so the success callback can copy the stored type onto the verified account.
        final int type = accountEntity.getType();
        // 3: 游客账号
        if (accountEntity.getType() == AccountEntity.TYPE_GUEST) {
            Map<String, Object> base = new HashMap<>();
            base.put("client", SDKInfo.INSTANCE.getClientType());
            // Requires a non-null game configuration, since its device id is read directly.
            base.put("device", SdkConfig.getInstance().getGameConfig().getDeviceId());


            Map<String, Object> other = new HashMap<>();
            other.put("g_version", SDKInfo.INSTANCE.getCallerInfo().getGameVersion());

            // base and other are given separately to completeSign, which produces the signed
            // request body.
            RequestBody requestBody = HttpCompleteUtils.Companion.completeSign(base, other);

            Subscription subscribe = mModel.guestLogin(requestBody)
                    .subscribe(new SimpleSubscriber<GuestLoginEntity>() {
                        public static RuntimeDirector m__m;

                        @Override
                        public void call(GuestLoginEntity t) {
                            RuntimeDirector m = m__m;
                            if ((m != null) && m.isRedirect(0)) {
                                m.invocationDispatch(0, this, new Object[]{t});
                                return;
                            }
                            AccountEntity guest = t.obtainGuest();
                            AccountEntityDao accountEntityDao = new AccountEntityDaoImpl();
                            // The saved guest entity becomes the SDK's current account before the
                            // loading UI closes and the result is reported.
                            SdkConfig.getInstance().setCurrentAccountEntity(accountEntityDao.saveGuestAccountEntity(guest));
                            ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Loading").closeUI();
                            LoginManager.getInstance().loginResult(guest.getUid(), guest.getToken(), true, guest.getCountry());
                        }

                        @Override
                        public void handleOnError(Throwable t) {
                            RuntimeDirector m = m__m;
                            if ((m != null) && m.isRedirect(1)) {
                                m.invocationDispatch(1, this, new Object[]{t});
                                return;
                            }
                            // Saves login_status_os as true, then hands control to
                            // LoginManager.selectUi after closing this interface.
                            PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", true);
                            ReplaceableUIManager.INSTANCE.getInterfaceEvent(AutoLoginNoticePresenter.this.getInterfaceId()).closeUI();
                            LoginManager.getInstance().selectUi();
                        }
                    });
            // Collected with the presenter's other subscriptions so they can be released together.
            compositeSubscription.add(subscribe);
            return;
        }
        // Tracks the login stage before the request. Success and failure each record their own
        // stage below.
        MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_AUTO, MDKOSTracker.LoginEvent.STAGE_LOGIN);
        Subscription subscribe = mModel.verifyToken(accountEntity.getUid(), accountEntity.getToken())
                .subscribe(new SimpleSubscriber<PhoneLoginEntity>() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void call(PhoneLoginEntity t) {
                        RuntimeDirector m = m__m;
                        if ((m != null) && m.isRedirect(0)) {
                            m.invocationDispatch(0, this, new Object[]{t});
                            return;
                        }
                        MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_AUTO, MDKOSTracker.LoginEvent.STAGE_LOGIN_SUCCESS);
                        // The server response has no local login data, so type, login account and
                        // third-party timestamp and token are copied from the stored entity.
                        AccountEntity guest = t.getAccount().toAccount();
                        guest.setType(type);
                        guest.setLoginAccount(accountEntity.getLoginAccount());
                        guest.setThirdPartyLoginTimestamp(accountEntity.getThirdPartyLoginTimestamp());
                        guest.setThirdPartyToken(accountEntity.getThirdPartyToken());
                        // LoginManager decides the next step from the reactivation and
                        // device-grant flags and is told which interface to close.
                        LoginManager.getInstance().afterLogin(t.isReactivateRequired(), t.isDeviceGrantRequired(), true, guest, AutoLoginNoticePresenter.this.getInterfaceId(), null);
                    }

                    @Override
                    public String getAPIExceptionShow() {
                        RuntimeDirector m = m__m;
                        if ((m != null) && m.isRedirect(1)) {
                            return (String) m
                                    .invocationDispatch(1, this, new Object[0]);
                        }
                        // For API errors, the localized "token_invalid" text is what gets shown.
                        return OSTools.getString("token_invalid");
                    }

                    @Override
                    public void handleOnError(Throwable t) {
                        RuntimeDirector m = m__m;
                        if ((m != null) && m.isRedirect(2)) {
                            m.invocationDispatch(2, this, new Object[]{t});
                            return;
                        }
                        MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_AUTO, MDKOSTracker.LoginEvent.STAGE_LOGIN_FAILED);
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status_os", true);
                        // Only a token-invalid API error deletes the stored account. Its username
                        // is kept in a pending bundle for the account login UI. Other errors keep
                        // the account, and both cases then switch to account login.
                        if (t instanceof APIException && ((APIException) t).isTokenInvalid()) {
                            accountEntityDao.deleteById(accountEntity.getId());
                            //保存储暂存的账号
                            Bundle cache = new Bundle();
                            cache.putString("username", accountEntity.getLoginAccount());
                            AccountLoginComboUIEvent.Companion.setPendingBundle(cache);
                        }
                        ReplaceableUIManager.INSTANCE.getInterfaceEvent(AutoLoginNoticePresenter.this.getInterfaceId()).closeUI();
                        ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.OverseaAccountLogin").showUI();
                    }
                });
        compositeSubscription.add(subscribe);
    }

    /**
     * Tracks STAGE_REVEAL events by stored type, and none when no account exists. A Google account
     * tracks TYPE_GOOGLE_AUTO then TYPE_TWITTER_AUTO. A Twitter account tracks only
     * TYPE_TWITTER_AUTO. Any other non-Facebook type tracks auto, Facebook, Google, then Twitter.
     */
    private void report() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(3)) {
            m.invocationDispatch(3, this, new Object[0]);
            return;
        }
        AccountEntity lastLoginAccount = new AccountEntityDaoImpl().getFirstAccountEntity();
        if (lastLoginAccount != null) {
            int type = lastLoginAccount.getType();
            if (type == AccountEntity.TYPE_GOOGLE) {
                MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_GOOGLE_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
            } else if (type == AccountEntity.TYPE_FACEBOOK) {
                MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_FACEBOOK_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
                MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_GOOGLE_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
            } else if (type != AccountEntity.TYPE_TWITTER) {
                MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
                MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_FACEBOOK_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
                MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_GOOGLE_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
            }
            MDKOSTracker.trackLogin(MDKOSTracker.LoginEvent.TYPE_TWITTER_AUTO, MDKOSTracker.LoginEvent.STAGE_REVEAL);
        }
    }

    /**
     * Returns a one-element list with the last account's third-party type name, or null otherwise.
     * The constructor relies on this value.
     */
    public List<String> getPlatforms() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(4)) {
            return (List<String>) m
                    .invocationDispatch(4, this, new Object[0]);
        }
        AccountEntity lastLoginAccount = new AccountEntityDaoImpl().getFirstAccountEntity();
        if (lastLoginAccount != null && lastLoginAccount.isThirdPartyAccount()) {
            return Arrays.asList(AccountEntity.getThirdPartyTypeName(lastLoginAccount.getType()));
        }
        return null;
    }

    @Override
    public void onDestroy() {
        RuntimeDirector m = m__m;
        if ((m != null) && m.isRedirect(5)) {
            m.invocationDispatch(5, this, new Object[0]);
            return;
        }
        super.onDestroy();
        // Drops the handler reference after the base presenter has been destroyed.
        mTimeHandler = null;
    }


}
