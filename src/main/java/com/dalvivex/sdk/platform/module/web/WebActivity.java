/*
 * Hosts a web page inside an SdkActivity. The constructor reads the intent's "type" extra and
 * picks a matching BaseWebClient from getWebClient. It wraps that client in an ExWebView that
 * becomes the activity's content, then loads the "web_url" extra. The clients' callbacks close the
 * host and hand results back, either through shared singletons such as SdkConfig, LoginManager and
 * ReplaceableUIManager, or by filling backIntent and calling onBackPressed(false). Type 6 sends
 * back, close and hardware back through callbackTwitterH5, and type 2 registers a JS bridge that
 * onDestroy removes. Each of the class's own methods except the constructor first offers the call
 * to the static m__m director.
 */
package com.dalvivex.sdk.platform.module.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torvinor.module.platform.TokenInvalidAction;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.dalvivex.sdk.platform.callback.UnRegisterCallback;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl;
import com.dalvivex.sdk.platform.common.js.ThirdAuthBridge;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.BaseActivity;
import com.dalvivex.sdk.platform.module.bind.BindManager;
import com.dalvivex.sdk.platform.module.bind.ThirdPartyBindManager;
import com.dalvivex.sdk.platform.module.init.InitManager;
import com.dalvivex.sdk.platform.module.login.LoginManager;
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent;
import com.dalvivex.sdk.platform.module.unregister.UnRegisterManager;
import com.dalvivex.sdk.platform.module.web.view.ExWebView;
import com.dalvivex.sdk.platform.module.web.webclient.BaseWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.ForgetPwdWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.PayLimitWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.RealNameWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.TwitterLoginWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.UserCenterWebClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * web activity
 */
public class WebActivity extends BaseActivity {
    /**
     * When set and reporting isRedirect(i) for a method's index i, that method passes its
     * arguments to invocationDispatch and skips its own body; while null, every method runs as
     * written.
     */
    public static RuntimeDirector m__m;

    public String url;
    public String registerSource;
    public ExWebView mWebView;

    /**
     * Key used both to register ThirdAuthBridge with JsFactory and to remove it in onDestroy, so
     * it must hold the same value between construction and destruction for the remove to match.
     */
    public String THIRD_AUTH_NAME = "thirdAuth";

    /**
     * Copy of the intent's type, kept so interceptBackPressed can still tell the type 6 page apart
     * after construction.
     */
    private int webType;

    public WebActivity(SdkActivity activity, Intent intent) {
        super(activity, intent);
        // Defaults to 1 when the extra is absent, which selects the ForgetPwdWebClient branch in
        // getWebClient.
        int bindType = intent.getIntExtra("type", 1);
        webType = bindType;
        // The client is built before mWebView is assigned; its callbacks read mWebView and
        // registerSource only when they fire, not during construction.
        mWebView = new ExWebView(activity, bindType, intent.getStringExtra("title"),
                getWebClient(bindType));
        activity.setContentView(mWebView);
        LogUtils.d("mWebView:" + mWebView.getParent());
        url = intent.getStringExtra("web_url");
        if (bindType == 8) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        mWebView.getWebView().loadUrl(url);
        LiuHaiScreenUtils.deal(getSdkActivity(), true);
        // For type 6 both buttons report a null token through callbackTwitterH5, so leaving the
        // page still delivers a result, just one without a token.
        if (bindType == 6) {
            mWebView.setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackTwitterH5(null);
                }
            });
            mWebView.setCloseOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackTwitterH5(null);
                }
            });
        } else {
            // Other types: back goes through the host's onBackPressed, while close uses
            // onCodeBackPressed instead.
            mWebView.setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSdkActivity.onBackPressed();
                }
            });
            mWebView.setCloseOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSdkActivity.onCodeBackPressed();
                }
            });
        }
        // registerSource stays null unless the extra is present; TextUtils.equals with null
        // against "bind" is false, so a missing extra takes the login path in the type 1 client.
        if (intent.hasExtra("register_source")) {
            registerSource = intent.getStringExtra("register_source");
        }
        // 注册第三方授权的js桥接
        if (bindType == 2) {
            // Registered only for type 2, but onDestroy removes this name for every type.
            JsFactory.INSTANCE.register(THIRD_AUTH_NAME, new ThirdAuthBridge(this));
        }
    }

    /**
     * For type 6 the null-token callback runs first and finishes the host; the return value is
     * always whatever mWebView.onBackPressed reports.
     */
    @Override
    public boolean interceptBackPressed() {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            return (Boolean) m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        if (webType == 6) {
            callbackTwitterH5(null);
        }
        return mWebView.onBackPressed();
    }

    /**
     * Maps the page type to a client whose overridden callbacks produce the result: 1 and 4 get
     * differently handled ForgetPwdWebClients, 2 UserCenterWebClient, 6 TwitterLoginWebClient, 7
     * RealNameWebClient and 8 PayLimitWebClient; any other value gets a plain BaseWebClient with
     * nothing overridden.
     */
    private BaseWebClient getWebClient(int type) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            return (BaseWebClient) m.invocationDispatch(1, this, type);
        }
        if (type == 1) {
            ForgetPwdWebClient client = new ForgetPwdWebClient() {
                @Override
                public void onSuccess(String username, String password) {
                    // From the bind flow, the credentials return to the caller through backIntent.
                    // Otherwise the login UI is closed, the username is set as the pending bundle
                    // of AccountLoginComboUIEvent, and the UI is shown again.
                    if (TextUtils.equals(registerSource, "bind")) {
                        callbackBindSelect(username, password);
                    } else {
                        ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.OverseaAccountLogin").closeUI();
                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        AccountLoginComboUIEvent.Companion.setPendingBundle(bundle);
                        ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.OverseaAccountLogin").showUI();
                    }
                    // Runs on both paths, so in the bind case finish follows callbackBindSelect's
                    // onBackPressed(false).
                    WebActivity.this.mSdkActivity.finish();
                }
            };
            return client;

        } else if (type == 2) {
            UserCenterWebClient client = new UserCenterWebClient() {

                @Override
                public void bindGoogle() {
                    // The callback reloads the page; this activity also forwards its activity
                    // results to ThirdPartyBindManager in onActivityResult.
                    ThirdPartyBindManager.Companion.getInstance().bind(WebActivity.this, 4, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            mWebView.getWebView().reload();
                            return null;
                        }
                    }, null);
                }

                @Override
                public void bindFacebook() {
                    ThirdPartyBindManager.Companion.getInstance().bind(WebActivity.this, 5, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            mWebView.getWebView().reload();
                            return null;
                        }
                    }, null);
                }

                @Override
                public void logout() {
                    // Finishes the page and clears SdkConfig's current account. It then calls
                    // onAccountSwitch on each non-null notify callback held by LoginManager.
                    // tokenError and a successful unRegister reuse this path.
                    WebActivity.this.mSdkActivity.finish();
                    SdkConfig.getInstance().clearCurrentAccountEntity();
                    for (IMiHoYoSDKNotifyCallback callback : LoginManager.getInstance().getNotifyCallbacks()) {
                        if (callback != null) {
                            callback.onAccountSwitch();
                        }
                    }
                }

                @Override
                public void changePwd(String password) {
                    // The success toast shows even when password is empty; only a non-empty value
                    // replaces the current account's token and is saved through
                    // AccountEntityDaoImpl.
                    WebActivity.this.mSdkActivity.finish();
                    ToastUtils.show(OSTools.getString("change_password_success"));
                    if (TextUtils.isEmpty(password)) {
                        return;
                    }
                    SdkConfig.getInstance().getCurrentAccountEntity().setToken(password);
                    new AccountEntityDaoImpl().saveOrUpdate(SdkConfig.getInstance().getCurrentAccountEntity());
                }

                @Override
                public void bind() {
                    WebActivity.this.getSdkActivity().finish();
                    // The page is closed before InitManager fires the open-bind callback.
                    InitManager.INSTANCE.callOpenBindCallback();
                }

                @Override
                public void tokenInvalid(String msg) {
                    // TokenInvalidAction receives the message plus a callback that finishes the
                    // host when it is invoked.
                    TokenInvalidAction.INSTANCE.invoke(WebActivity.this.mSdkActivity, msg, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            WebActivity.this.mSdkActivity.finish();
                            return null;
                        }
                    });
                }

                @Override
                public void tokenError() {
                    logout();
                }

                @Override
                public void unRegister() {
                    UnRegisterManager.unRegister(new UnRegisterCallback() {
                        @Override
                        public void onSuccess() {
                            logout();
                        }
                    });
                }
            };
            return client;
        } else if (type == 4) {
            ForgetPwdWebClient client = new ForgetPwdWebClient() {
                @Override
                public void onSuccess(String username, String email) {
                    // Both values are ignored; the page simply goes back with true.
                    WebActivity.this.onBackPressed(true);
                }
            };
            return client;
        } else if (type == 6) {
            TwitterLoginWebClient client = new TwitterLoginWebClient() {
                @Override
                public void onSuccess(String token) {
                    callbackTwitterH5(token);
                }
            };
            return client;
        } else if (type == 7) {
            RealNameWebClient client = new RealNameWebClient() {
                @Override
                public void onSuccess() {
                    // The entity is read before finish. When present it is marked real-name and
                    // saved, then the email bind starts if BindManager needs it, otherwise the
                    // login result is reported with its uid, token and country. When absent the
                    // page only goes back with false.
                    AccountEntity entity = SdkConfig.getInstance().getCurrentAccountEntity();
                    WebActivity.this.mSdkActivity.finish();
                    if (entity != null) {
                        entity.setRealName(true);
                        new AccountEntityDaoImpl().saveOrUpdate(entity);
                        if (BindManager.Companion.getInstance().needBindEmail()) {
                            BindManager.Companion.getInstance().bindEmail();
                        } else {
                            LoginManager.getInstance().loginResult(entity.getUid(), entity.getToken(), false,
                                    entity.getCountry());
                        }
                    } else {
                        WebActivity.this.onBackPressed(false);
                    }
                }
            };
            return client;
        } else if (type == 8) {
            // close just finishes the host activity.
            return new PayLimitWebClient() {
                @Override
                public void close() {
                    WebActivity.this.mSdkActivity.finish();
                }
            };
        }

        return new BaseWebClient();
    }

    /**
     * Finishes the host and puts token under "twitter_token" in backIntent; the token is null for
     * back or close. It then passes that intent to TwitterLoginAgent as pending and goes back with
     * false. backIntent is created only if none exists, so earlier extras are kept.
     */
    private void callbackTwitterH5(String token) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, token);
            return;
        }
        mSdkActivity.finish();
        if (backIntent == null) {
            backIntent = new Intent();
        }
        backIntent.putExtra("twitter_token", token);
        TwitterLoginAgent.getInstance().setPendingIntent(backIntent);
        onBackPressed(false);
    }

    /**
     * Puts both values into backIntent, reusing any existing one, and goes back with false; unlike
     * callbackTwitterH5 it does not call finish itself.
     */
    private void callbackBindSelect(String username, String password) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(3)) {
            m.invocationDispatch(3, this, username, password);
            return;
        }
        if (backIntent == null) {
            backIntent = new Intent();
        }
        backIntent.putExtra("username", username);
        backIntent.putExtra("password", password);
        onBackPressed(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(4)) {
            m.invocationDispatch(4, this, requestCode, resultCode, data);
            return;
        }
        // Base handling runs first, then every result is forwarded to ThirdPartyBindManager, whose
        // binds bindGoogle and bindFacebook start from this activity.
        super.onActivityResult(requestCode, resultCode, data);
        ThirdPartyBindManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the bridge name even for types that never registered it, before the base teardown
     * runs.
     */
    @Override
    public void onDestroy() {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(5)) {
            m.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        // 切转生命周期给jsbrige
        JsFactory.INSTANCE.remove(THIRD_AUTH_NAME);
        super.onDestroy();
    }
}
