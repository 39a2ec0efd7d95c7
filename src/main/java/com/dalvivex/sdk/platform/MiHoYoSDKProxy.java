/*
 * Exposes the SDK's public entry points through one lazily created instance, and each method
 * forwards to a manager singleton or to the shared SdkConfig. Every method first reads the static
 * m__m director. When it is set and isRedirect reports true for that method's fixed index, the
 * arguments go to invocationDispatch and the local body is skipped. Account queries read the
 * current account from SdkConfig. onEnterGame and setDeviceId write into the GameConfig that init
 * stores, so they rely on init having run first.
 */
package com.dalvivex.sdk.platform;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PathConfigKt;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.callback.BindCallback;
import com.dalvivex.sdk.platform.callback.InitCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.config.GameConfig;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.coordinator.LoginSuccessUIEvent;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.module.bind.BindManager;
import com.dalvivex.sdk.platform.module.init.InitManager;
import com.dalvivex.sdk.platform.module.login.LoginManager;
import com.dalvivex.sdk.platform.module.logout.LogoutManager;
import com.dalvivex.sdk.platform.module.other.UserCenterManager;
import com.dalvivex.sdk.platform.module.pay.PayManager;
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient;
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy;
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy;
import com.dalvivex.sdk.platform.module.realname.RealNameManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MiHoYoSDKProxy {

    /**
     * When index 0 is redirected, the dispatched result is cast to this type and returned in place
     * of the held instance.
     */
    public static MiHoYoSDKProxy getInstance() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (MiHoYoSDKProxy)runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        // Inner is initialized only on first access, and class initialization runs once, so
        // concurrent first calls share the same instance.
        return MiHoYoSDKProxy.Inner.INSTANCE;
    }

    /**
     * Null by default, which makes every method run its local body. Each method passes its own
     * index, from 0 to 26, to isRedirect and invocationDispatch, so an index must stay tied to
     * exactly one method.
     */
    public static RuntimeDirector m__m = null;

    private static class Inner {
        public static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
    }

    public void setEnv(String envBean) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, envBean);
            return;
        }
        MDKOverSeaDomain.INSTANCE.setEnv();
    }

    public void setFontsPath(String path) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, path);
            return;
        }
        SdkConfig.getInstance().setFontsPath(path);
    }

    /**
     * Logging is set up first. The config is stored in SdkConfig before InitManager.init starts,
     * so the config is already in place when the init callback flow begins.
     */
    public void init(GameConfig config, InitCallback initCallback) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, config, initCallback);
            return;
        }
        LogUtils.init("mdk");
        SdkConfig.getInstance().setGameConfig(config);
        InitManager.INSTANCE.init(initCallback);
    }

    public void initFinish() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        SdkConfig.getInstance().parseGameRes();
    }

    public void setLang(String lang) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, lang);
            return;
        }
        // Only a non-null code listed in SdkConfig.LANGS is accepted. A match sets the global
        // language and then points the font path at that language's font file through
        // setFontsPath, which makes its own redirect check at index 2. Any other value, null
        // included, is only logged and leaves the language and fonts as they were.
        if (lang != null && Arrays.asList(SdkConfig.LANGS).contains(lang)) {
            SdkConfig.getInstance().setLang(lang);//设置全局语言
            setFontsPath(PathConfigKt.getFontEntirePath(ComboApplication.getContext(),lang));
        }else {
            LogUtils.e("set lang failed! It does not be contained in langs");
        }
    }

    public void onEnterGame(String roleId, String serverId) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, roleId, serverId);
            return;
        }
        // An empty or null role id or server id makes the call a silent no-op, so role info is
        // stored only when both ids are present.
        if (TextUtils.isEmpty(roleId)) {
            return;
        }
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        SdkConfig.getInstance().getGameConfig().updateRoleInfo(roleId,serverId);
    }

    public void showLoginSuccessTips() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY);
            return;
        }
        // The login-success UI is prepared before the tip named Login.SuccessTip is looked up and
        // shown.
        LoginSuccessUIEvent.Companion.prepareUI();
        ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").show();
        //2s后取消浮层提示
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // The anonymous Runnable has its own m__m field, separate from the outer class's, and
            // checks index 0 for run.
            public static RuntimeDirector m__m;
            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                // Runs on the main looper 2000 ms after the tip was shown and closes the same tip.
                // Each call posts its own close, so two quick calls each close the tip after their
                // own delay.
                ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").closeUI();
            }
        }, 2000);
    }

    public String getAccount() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return (String)runtimeDirector.invocationDispatch(8, this, ArrayHelper.EMPTY);
        }
        // The result is always a JSON string. With no current account, it is an object whose uid
        // and token are both empty strings, so callers can parse it either way. Otherwise it is
        // the account's getJsonUid value.
        AccountEntity accountEntity = SdkConfig.getInstance().getCurrentAccountEntity();
        //当前没有登录账号的情况下
        if (accountEntity == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", "");
            map.put("token", "");
            return GsonUtils.toString(map);
        }

        return accountEntity.getJsonUid();
    }

    public void setDeviceId(String deviceId) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, deviceId);
            return;
        }
        // Writes into the GameConfig stored by init.
        SdkConfig.getInstance().getGameConfig().setDeviceId(deviceId);
    }

    public String getAccountName() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return (String)runtimeDirector.invocationDispatch(10, this, ArrayHelper.EMPTY);
        }
        // With no current account the name is an empty string, not null.
        AccountEntity accountEntity = SdkConfig.getInstance().getCurrentAccountEntity();
        //当前没有登录账号的情况下
        if (accountEntity == null) {
            return "";
        }
        return accountEntity.getAccountName();
    }

    @Deprecated
    public void loginByPassword(String accountName, String password, LoginCallback loginCallback) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, accountName, password, loginCallback);
        }

    }

    public void login(LoginCallback loginCallback) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, loginCallback);
            return;
        }
        // Login goes through the LoginManager singleton, which receives the caller's callback.
        LoginManager.getInstance().login(loginCallback);
    }

    public void pay(AbstractPayClient payClient) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, payClient);
            return;
        }
        // Payment flows through the PayManager singleton with the client supplied by the caller.
        PayManager.Companion.getInstance().pay(payClient);
    }

    public void logout(LogoutCallback logoutCallback) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, logoutCallback);
            return;
        }
        LogoutManager.getInstance().logout(logoutCallback);
    }

    public String getVersion() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            return (String)runtimeDirector.invocationDispatch(15, this, ArrayHelper.EMPTY);
        }
        return SdkConfig.getInstance().getVersion();
    }

    public String getDesenAccountName() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            return (String)runtimeDirector.invocationDispatch(16, this, ArrayHelper.EMPTY);
        }
        // Guest accounts show their raw uid. Any other type uses getTipsAccount(true). With no
        // account the result is an empty string.
        AccountEntity accountEntity = SdkConfig.getInstance().getCurrentAccountEntity();
        if (accountEntity != null) {
            if (accountEntity.getType() == AccountEntity.TYPE_GUEST) {
                return accountEntity.getUid();
            }
            return accountEntity.getTipsAccount(true);
        }
        return "";
    }

    public void setProducts(IGetProductInfoStrategy getProductInfoStrategy) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this, getProductInfoStrategy);
            return;
        }
        // The strategy is passed to PayManager.getProductInfo, so this call fetches product info
        // for the given strategy.
        PayManager.Companion.getInstance().getProductInfo(getProductInfoStrategy);
    }

    public void bind(BindCallback bindCallback) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, bindCallback);
            return;
        }
        // Binding always uses BindManager's guest-bind flow.
        BindManager.Companion.getInstance().guestBindAccount(bindCallback);
    }

    public void openUserCenter() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, ArrayHelper.EMPTY);
            return;
        }
        UserCenterManager.Companion.getInstance().openUserCenter();
    }

    public void getProductList(IGetProductListStrategy getProductListStrategy) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, this, getProductListStrategy);
            return;
        }
        // Product lists come from the same PayManager singleton that pay and setProducts use.
        PayManager.Companion.getInstance().getProductList(getProductListStrategy);
    }

    public void switchRole(LogoutCallback logoutCallback) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this, logoutCallback);
            return;
        }
        // Role switching goes through LogoutManager and takes the same callback type as logout.
        LogoutManager.getInstance().switchRole(logoutCallback);
    }

    public void realName() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this, ArrayHelper.EMPTY);
            return;
        }
        // realName and guardian differ only in the flag passed to openBrowser: false here, true in
        // guardian.
        RealNameManager.Companion.getInstance().openBrowser(false);
    }

    public void guardian() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, this, ArrayHelper.EMPTY);
            return;
        }
        RealNameManager.Companion.getInstance().openBrowser(true);
    }

    public void onAppForward(Function0<Unit> function0) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            runtimeDirector.invocationDispatch(24, this, function0);
            return;
        }
        // Without a redirect, the function runs at once on the caller's thread, and a null
        // function throws a NullPointerException.
        function0.invoke();
    }

    public void onDestroy(Function0<Unit> function0) {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, this, function0);
            return;
        }
        // Same behavior as onAppForward: the function is invoked synchronously on the caller's
        // thread.
        function0.invoke();
    }

    public String getUserState() {
        RuntimeDirector runtimeDirector = MiHoYoSDKProxy.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            return (String)runtimeDirector.invocationDispatch(26, this, ArrayHelper.EMPTY);
        }
        // The state string comes straight from LoginManager.checkUserState.
        return LoginManager.getInstance().checkUserState();
    }
}
