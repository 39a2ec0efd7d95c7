/*
 * Routes the game's platform calls to channel modules and lifecycle handlers. Setter methods store
 * caller-supplied callbacks in public fields, and each action method later hands the callback
 * currently held in its field to an account, pay, info or config module, so a setter has to run
 * before its matching action or that action receives null. Modules and lifecycle objects are built
 * on first use from factories that return GoogleChannel implementations, then cached in fields
 * that all later calls share. Every method first checks m__m and, when its isRedirect reports that
 * method's own index (0 to 44, one per method), passes its arguments to invocationDispatch and
 * skips its own body.
 */
package com.torvinor.forMDKOS;

import com.torvinor.forMDKOS.data.PayData;
import com.torvinor.forMDKOS.lifecycle.abstraction.IActivityLifecycle;
import com.torvinor.forMDKOS.lifecycle.abstraction.IAppLifecycle;
import com.torvinor.forMDKOS.lifecycle.abstraction.ILifecycleFactory;
import com.torvinor.forMDKOS.lifecycle.implementation.GoogleChannelLifecycleFactory;
import com.torvinor.forMDKOS.module.abstraction.IAccountModule;
import com.torvinor.forMDKOS.module.abstraction.IConfigModule;
import com.torvinor.forMDKOS.module.abstraction.IInfoModule;
import com.torvinor.forMDKOS.module.abstraction.IModuleFactory;
import com.torvinor.forMDKOS.module.abstraction.IPayModule;
import com.torvinor.forMDKOS.module.implementation.GoogleChannelModuleFactory;
import com.torvinor.module.platform.PlatformTemp;
import com.torvinor.module.platform.data.GameData;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.callback.BindCallback;
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback;
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.dalvivex.sdk.platform.callback.InitCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.callback.PayCallback;
import com.dalvivex.sdk.platform.callback.ProductPriceCallback;
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback;

import java.util.Map;

/**
 * Extends PlatformTemp and overrides its platform operations; getInstance hands out the single
 * instance held by PluginHolder.
 */
public class PluginImpl extends PlatformTemp {
    /**
     * Static and read at the top of every method; while it is null, every method runs its own
     * body. Each method copies it into a local first, so the null check, isRedirect and
     * invocationDispatch all act on the same reference even if the field is reassigned meanwhile.
     */
    public static RuntimeDirector m__m;
    /**
     * Cached collaborators filled lazily by the private getters. They are public, so an object
     * assigned here from outside replaces what the getter would have built, and setting one back
     * to null makes the next getter call build a fresh one.
     */
    public IAccountModule accountModule;
    public IPayModule payModule;
    public IInfoModule infoModule;
    public IConfigModule configModule;
    public IActivityLifecycle activityLifecycle;
    public IAppLifecycle appLifecycle;

    /**
     * Callback slots written by the setters and read only when the matching action runs; each
     * starts out null. switchRoleCallback shares the LogoutCallback type with logoutCallback but
     * is a separate slot, passed only by switchRole.
     */
    public PayCallback payCallback;
    public LoginCallback loginCallback;
    public LogoutCallback logoutCallback;
    public LogoutCallback switchRoleCallback;
    public InitCallback initCallback;
    public BindCallback bindCallback;
    public GetProductInfosCallback productInfoCallback;
    public ProductPriceCallback productPriceCallback;
    public PromotionalMessageCallback promotionalMessageCallback;


    /**
     * Unlike the other setters it keeps nothing in a field: the callback goes straight to the
     * account module, which is created here if no action has needed it yet. On a redirect nothing
     * is registered by this body.
     */
    public void setNotifyCallback(IMiHoYoSDKNotifyCallback nc) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, new Object[]{nc});
            return;
        }
        getAccountModule().registerNotifyCallbacks(nc);
    }

    /**
     * Replaces any earlier login callback. login passes the value it finds at call time, so
     * changing it after login has started does not change what that call already handed over.
     */
    public void setLoginCallback(LoginCallback loginCb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, new Object[]{loginCb});
        } else {
            loginCallback = loginCb;
        }
    }

    public void setLogoutCallback(LogoutCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, new Object[]{cb});
        } else {
            logoutCallback = cb;
        }
    }

    public void setInitCallback(InitCallback initCb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, new Object[]{initCb});
        } else {
            initCallback = initCb;
        }
    }

    /**
     * Kept apart from the logout callback even though both are LogoutCallback; logout passes
     * logoutCallback and switchRole passes this one.
     */
    public void setSwitchRoleCallback(LogoutCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, new Object[]{cb});
        } else {
            switchRoleCallback = cb;
        }
    }

    public void setBindCallback(BindCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, new Object[]{cb});
        } else {
            bindCallback = cb;
        }
    }

    /**
     * Read by pay each time it runs, so a new callback takes effect from the next purchase on.
     */
    public void setPayCallback(PayCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, new Object[]{cb});
        } else {
            payCallback = cb;
        }
    }

    public void setProductInfoCallback(GetProductInfosCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, new Object[]{cb});
        } else {
            productInfoCallback = cb;
        }
    }

    public void setProductPriceCallback(ProductPriceCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, new Object[]{cb});
        } else {
            productPriceCallback = cb;
        }
    }

    public void setPromotionalMessageCallback(PromotionalMessageCallback cb) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, new Object[]{cb});
        } else {
            promotionalMessageCallback = cb;
        }
    }

    /**
     * Without a redirect, every call returns the same PluginHolder.HOLDER. The holder class is
     * initialised, and the instance constructed, on its first access, and the JVM runs that
     * initialisation once even when several threads call this at the same moment.
     */
    public static PluginImpl getInstance() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return (PluginImpl) runtimeDirector.invocationDispatch(10, null, ArrayHelper.EMPTY);
        }
        return PluginHolder.HOLDER;
    }

    /**
     * Packs nine of the ten arguments into a PayData in the order they arrive; gameData reaches
     * only the redirect path. The payCallback held at this moment goes along, null if
     * setPayCallback was never called.
     */
    @Override
    public void pay(Integer inputAmount, String productId, String productName, String productDesc, String extra1, String extra2, String roleId, String serverId, String partyName, GameData gameData) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, new Object[]{
                    inputAmount, productId, productName, productDesc, extra1, extra2, roleId, serverId, partyName, gameData});
            return;
        }
        getPayModule().pay(new PayData(
                inputAmount, productId, productName, productDesc, extra1, extra2, roleId, serverId, partyName
        ), payCallback);
    }

    /**
     * A redirected result is cast to Integer and auto-unboxed, so a null from invocationDispatch
     * ends in a NullPointerException here. Otherwise the value is whatever the account module
     * reports.
     */
    @Override
    public int getLogoutType() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            return (Integer) runtimeDirector.invocationDispatch(12, this, ArrayHelper.EMPTY);
        }
        return getAccountModule().getLogoutType();
    }

    @Override
    public int getExitType() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return (Integer) runtimeDirector.invocationDispatch(13, this, ArrayHelper.EMPTY);
        }
        return getAccountModule().getExitType();
    }

    /**
     * Stores the environment in the config module, creating that module on first use; init uses
     * the same cached module.
     */
    @Override
    public void setEnv(String env) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, new Object[]{env});
            return;
        }
        getConfigModule().setEnv(env);
    }

    /**
     * Passes the initCallback held now, so setInitCallback has to come first for the result to be
     * delivered anywhere.
     */
    @Override
    public void init() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, ArrayHelper.EMPTY);
            return;
        }
        getConfigModule().init(initCallback);
    }

    @Override
    public void setGameResType(String Type)
    {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, new Object[]{Type});
            return;
        }
    }

    /**
     * Hands the current loginCallback to the account module, which is created on the first
     * account-related call from any method.
     */
    @Override
    public void login() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().login(loginCallback);
    }

    /**
     * Uses logoutCallback, not switchRoleCallback, even though both have the same type.
     */
    @Override
    public void logout() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().logout(logoutCallback);
    }

    /**
     * The map is handed to the info module whole; no keys are read here.
     */
    public void setDeviceId(Map<String, Object> inputMap) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, new Object[]{inputMap});
            return;
        }
        getInfoModule().setDeviceId(inputMap);
    }

    public String getAsteriskName(Map<String, Object> inputMap) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            return (String) runtimeDirector.invocationDispatch(20, this, new Object[]{inputMap});
        }
        return getAccountModule().getAsteriskName();
    }

    @Override
    public void exit() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().exit();
    }

    /**
     * Reads the String stored under "default_key" and sets it as the language, e.g. a map
     * {"default_key": "en"} leads to setLanguage("en"). A null map, a non-String value or any
     * exception from the config module is caught, and only its message is logged through
     * LogUtils.e. A missing key passes null on to setLanguage.
     */
    public void setLanguage(Map<String, Object> inputMap) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this, new Object[]{inputMap});
            return;
        }
        try {
            String language = (String) inputMap.get("default_key");
            getConfigModule().setLanguage(language);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Forwards the GameData object unchanged to the info module's enterGame.
     */
    @Override
    public void onEnterGame(GameData gameData) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, this, new Object[]{gameData});
            return;
        }
        getInfoModule().enterGame(gameData);
    }

    /**
     * The product ids travel as one string, together with the productInfoCallback held now.
     */
    @Override
    public void setProducts(String productIds) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            runtimeDirector.invocationDispatch(24, this, new Object[]{productIds});
            return;
        }
        getPayModule().setProducts(productIds, productInfoCallback);
    }

    /**
     * Calls bindGuest on the account module with the current bindCallback.
     */
    @Override
    public void bind() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(25)) {
            runtimeDirector.invocationDispatch(25, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().bindGuest(bindCallback);
    }

    /**
     * Both strings go on as they are, together with the productPriceCallback held now.
     */
    @Override
    public void getProductList(String productId, String productIdPrice) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(26)) {
            runtimeDirector.invocationDispatch(26, this, new Object[]{productId, productIdPrice});
            return;
        }
        getPayModule().getProductList(productId, productIdPrice, productPriceCallback);
    }

    /**
     * Passes switchRoleCallback, which is set through setSwitchRoleCallback.
     */
    public void switchRole(Map<String, Object> inputMap) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(27)) {
            runtimeDirector.invocationDispatch(27, this, new Object[]{inputMap});
            return;
        }
        getAccountModule().switchRole(switchRoleCallback);
    }

    @Override
    public void realName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(28)) {
            runtimeDirector.invocationDispatch(28, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().doRealName();
    }

    @Override
    public void guardian() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(29)) {
            runtimeDirector.invocationDispatch(29, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().doGuardian();
    }

    /**
     * Has the same body as the no-argument overload but a separate redirect index (30 versus 34),
     * so either overload can be redirected without the other.
     */
    public void showPromotionalMessage(Map<String, Object> inputMap) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(30)) {
            runtimeDirector.invocationDispatch(30, this, new Object[]{inputMap});
            return;
        }
        getPayModule().showPromotionalMessage(promotionalMessageCallback);
    }

    @Override
    public void openUserCenter() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(31)) {
            runtimeDirector.invocationDispatch(31, this, ArrayHelper.EMPTY);
            return;
        }
        getAccountModule().openUserCenter();
    }

    /**
     * The redirect result is unboxed with booleanValue, so a null result throws
     * NullPointerException; otherwise the account module decides.
     */
    @Override
    public boolean hasUserCenter() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(32)) {
            return ((Boolean) runtimeDirector.invocationDispatch(32, this, ArrayHelper.EMPTY)).booleanValue();
        }
        return getAccountModule().hasUserCenter();
    }

    /**
     * Read from the info module, not the account module that handles bind.
     */
    @Override
    public String getBindState() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(33)) {
            return (String) runtimeDirector.invocationDispatch(33, this, ArrayHelper.EMPTY);
        }
        return getInfoModule().getBindState();
    }

    @Override
    public void showPromotionalMessage() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(34)) {
            runtimeDirector.invocationDispatch(34, this, ArrayHelper.EMPTY);
            return;
        }
        getPayModule().showPromotionalMessage(promotionalMessageCallback);
    }

    /**
     * Lets PlatformTemp handle the event before the app lifecycle does; the first forward event is
     * also what creates the app lifecycle object.
     */
    @Override
    public void onAppForward() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(35)) {
            runtimeDirector.invocationDispatch(35, this, ArrayHelper.EMPTY);
            return;
        }
        super.onAppForward();
        getAppLifecycle().onAppForward();
    }

    /**
     * The base class runs first, then the activity lifecycle. If no activity lifecycle existed
     * yet, one is built here only to receive onDestroy.
     */
    @Override
    public void onDestroy() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(36)) {
            runtimeDirector.invocationDispatch(36, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDestroy();
        getActivityLifecycle().onDestroy();
    }

    /**
     * Builds a new factory on every call. The getters call it only while their field is null, so
     * each module is made by its own factory instance.
     */
    public IModuleFactory getModuleFactory() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(37)) {
            return (IModuleFactory) runtimeDirector.invocationDispatch(37, this, ArrayHelper.EMPTY);
        }
        return new GoogleChannelModuleFactory();
    }

    /**
     * Builds a new factory on every call, used only by the two lifecycle getters when their field
     * is still null.
     */
    public ILifecycleFactory getLifecycleFactory() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(38)) {
            return (ILifecycleFactory) runtimeDirector.invocationDispatch(38, this, ArrayHelper.EMPTY);
        }
        return new GoogleChannelLifecycleFactory();
    }

    /**
     * The first call creates the module through getModuleFactory and caches it; later calls return
     * the cached one. If the factory returns null, nothing is cached and the next call tries
     * again.
     */
    private IAccountModule getAccountModule() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(39)) {
            return (IAccountModule) runtimeDirector.invocationDispatch(39, this, ArrayHelper.EMPTY);
        }
        if (accountModule == null) {
            accountModule = getModuleFactory().createAccountModule();
        }
        return accountModule;
    }

    /**
     * Same lazy pattern as the account module, for pay, product and promotion calls.
     */
    private IPayModule getPayModule() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(40)) {
            return (IPayModule) runtimeDirector.invocationDispatch(40, this, ArrayHelper.EMPTY);
        }
        if (payModule == null) {
            payModule = getModuleFactory().createPayModule();
        }
        return payModule;
    }

    /**
     * Lazily creates and caches the info module used by setDeviceId, onEnterGame and getBindState.
     */
    private IInfoModule getInfoModule() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(41)) {
            return (IInfoModule) runtimeDirector.invocationDispatch(41, this, ArrayHelper.EMPTY);
        }
        if (infoModule == null) {
            infoModule = getModuleFactory().createInfoModule();
        }
        return infoModule;
    }

    /**
     * Lazily creates and caches the config module shared by setEnv, init and setLanguage.
     */
    private IConfigModule getConfigModule() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(42)) {
            return (IConfigModule) runtimeDirector.invocationDispatch(42, this, ArrayHelper.EMPTY);
        }
        if (configModule == null) {
            configModule = getModuleFactory().createConfigModule();
        }
        return configModule;
    }

    /**
     * Built through getLifecycleFactory on first need; onDestroy is its only caller here.
     */
    private IActivityLifecycle getActivityLifecycle() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(43)) {
            return (IActivityLifecycle) runtimeDirector.invocationDispatch(43, this, ArrayHelper.EMPTY);
        }
        if (activityLifecycle == null) {
            activityLifecycle = getLifecycleFactory().createActivityLifecycle();
        }
        return activityLifecycle;
    }

    /**
     * Built through getLifecycleFactory on first need; onAppForward is its only caller here.
     */
    private IAppLifecycle getAppLifecycle() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(44)) {
            return (IAppLifecycle) runtimeDirector.invocationDispatch(44, this, ArrayHelper.EMPTY);
        }
        if (appLifecycle == null) {
            appLifecycle = getLifecycleFactory().createAppLifecycle();
        }
        return appLifecycle;
    }


    /**
     * Holds the shared instance in a nested class so that it is constructed only when getInstance
     * first reads HOLDER, not when PluginImpl itself is loaded.
     */
    private static class PluginHolder {
        public static final PluginImpl HOLDER = new PluginImpl();
    }


}
