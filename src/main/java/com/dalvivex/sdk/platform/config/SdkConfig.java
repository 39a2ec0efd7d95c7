/*
 * Holds process-wide SDK state in one lazily created instance: UI language, data and fonts paths,
 * per-language game resource maps, init and game config, and a current and a pending account.
 * Every method first checks the static m__m; when it is set and isRedirect returns true for that
 * method's fixed index (0 to 25), the call goes to invocationDispatch with that index, the
 * receiver and the arguments, and the method's own body is skipped. Until parseGameRes runs,
 * gameResource is the empty map made by the constructor. setTempAccountEntity holds an account
 * apart from the current one until temp2Current promotes it.
 */
package com.dalvivex.sdk.platform.config;

import com.torvinor.framework.utils.FrameworkTools;
import com.torvinor.openapi.ComboApplication;
import com.torvinor.support.base.Tools;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.constants.Keys;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.dalvivex.sdk.platform.entity.InitConfig;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    public static final  String SP_INIT_KEY = "mdkos_init_config";

    /**
     * Static redirect hook checked at the top of every method; while it is null, each method runs
     * its own body.
     */
    public static RuntimeDirector m__m;

    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n";

    /**
     * Fifteen language codes; the default lang "en" is among them, but setLang does not check its
     * argument against this list.
     */
    public static final String[] LANGS = new String[]{
            "zh-cn",
            "zh-tw",
            "en",
            "fr",
            "de",
            "es",
            "pt",
            "ru",
            "ja",
            "ko",
            "th",
            "vi",
            "id",
            "it",
            "tr"
    };

    public static SdkConfig mInstance;

    /**
     * Redirect index 0 passes null as the receiver because the method is static; otherwise the
     * instance is created once under the class monitor and later calls return the same object.
     */
    public static SdkConfig getInstance(){
        if (m__m != null && m__m.isRedirect(0)) {
            return (SdkConfig) m__m.invocationDispatch(0, null, new Object[0]);
        }
        synchronized (SdkConfig.class){
            if (mInstance == null) {
                mInstance = new SdkConfig();
            }
        }
        return mInstance;
    }

    /**
     * Null until setGameConfig is called.
     */
    public GameConfig mGameConfig;

    /**
     * Used as the outer key when looking up gameResource.
     */
    public String lang = "en";

    /**
     * Set by parseGameRes to the app's data file path with a fixed subdirectory name appended.
     */
    public String dataPath;

    public String accountType;

    public boolean deviceRemindShown = false;

    /**
     * Nothing in this class sets accountId or accountType; both clear methods null them.
     */
    public String accountId;

    /**
     * Starts as a fresh object, and setInitConfig ignores null, so only a direct write to this
     * public field can make it null.
     */
    public InitConfig initConfig = new InitConfig();

    /**
     * Private so that getInstance controls creation; the empty map lets getCurrentGameResource
     * return empty maps before parseGameRes runs.
     */
    private SdkConfig(){

        gameResource = new HashMap<>();
    }

    public Map<String,Map<String,String>> gameResource;

    public String fontsPath;

    /**
     * Needs ComboApplication.getContext() to be available, and replaces the whole resource map
     * with the one read from config_mdkos.json instead of merging into it.
     */
    public void parseGameRes(){
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[0]);
            return;
        }
        dataPath = PathUtils.getDataFilePath(ComboApplication.getContext()) + "mihoyo_sdk/";
        gameResource = Tools.INSTANCE.getConfigListJson(ComboApplication.getContext(), "config_mdkos.json");
    }

    public void setGameConfig(GameConfig gameConfig) {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, gameConfig);
        } else {
            this.mGameConfig = gameConfig;
        }
    }

    public GameConfig getGameConfig() {
        if (m__m != null && m__m.isRedirect(3)) {
            return (GameConfig) m__m.invocationDispatch(3, this, new Object[0]);
        }
        return mGameConfig;
    }

    public String getVersion(){
        if (m__m != null && m__m.isRedirect(4)) {
            return (String) m__m.invocationDispatch(4, this, new Object[0]);
        }
        // Queried on every call rather than cached, with "0.0.0" passed as the second argument.
        return FrameworkTools.INSTANCE.getSdkVersion(ComboApplication.getContext(), "0.0.0");
    }

    /**
     * tempAccountEntity is kept apart from currentAccountEntity until temp2Current moves it
     * across.
     */
    public AccountEntity currentAccountEntity;
    public AccountEntity tempAccountEntity;

    public AccountEntity getCurrentAccountEntity() {
        if (m__m != null && m__m.isRedirect(5)) {
            return (AccountEntity) m__m.invocationDispatch(5, this, new Object[0]);
        }
        return currentAccountEntity;
    }

    public boolean getDeviceRemindShown() {
        if (m__m != null && m__m.isRedirect(6)) {
            return (boolean) m__m.invocationDispatch(6, this, new Object[0]);
        }
        return deviceRemindShown;
    }

    public void setDeviceRemindShown(boolean isShown) {
        if (m__m != null && m__m.isRedirect(7)) {
             m__m.invocationDispatch(7, this, isShown);
        } else {
            this.deviceRemindShown = isShown;
        }
    }

    /**
     * The logout flag is written as false before the field is stored, even when the argument is
     * null.
     */
    public void setCurrentAccountEntity(AccountEntity currentAccountEntity) {
        if (m__m != null && m__m.isRedirect(8)) {
             m__m.invocationDispatch(8, this, currentAccountEntity);
        } else {
            PreferenceTools.saveBoolean(ComboApplication.getContext(), Keys.LOGOUT_STATUS, Boolean.FALSE);
            this.currentAccountEntity = currentAccountEntity;
        }
    }

    /**
     * Delegates with true, so the logout flag is always persisted on this path.
     */
    public void clearCurrentAccountEntity(){
        if (m__m != null && m__m.isRedirect(9)) {
             m__m.invocationDispatch(9, this, new Object[0]);
        }
        else
            this.clearCurrentAccountEntity(true);
    }

    /**
     * With false, only the in-memory fields are reset and the stored logout flag keeps its
     * previous value; tempAccountEntity is left untouched either way.
     */
    public void clearCurrentAccountEntity(boolean shouldSaveState){
        if (m__m != null && m__m.isRedirect(10)) {
             m__m.invocationDispatch(10, this, shouldSaveState);
        } else {
            currentAccountEntity = null;
            this.deviceRemindShown = false;
            this.accountId = null;
            this.accountType = null;
            if (shouldSaveState)
                PreferenceTools.saveBoolean(ComboApplication.getContext(), Keys.LOGOUT_STATUS, Boolean.TRUE);
        }
    }

    /**
     * Clears only the id and type, leaving the account entity and the device remind flag as they
     * were.
     */
    public void clearTracerAccountInfo(){
        if (m__m != null && m__m.isRedirect(11)) {
             m__m.invocationDispatch(11, this, new Object[0]);
        } else {
            this.accountId = null;
            this.accountType = null;
        }
    }

    public void setInitConfig(InitConfig initConfig){
        if (m__m != null && m__m.isRedirect(12)) {
             m__m.invocationDispatch(12, this, initConfig);
        } else {
            if (initConfig!=null)
                this.initConfig = initConfig;
        }
    }

    public InitConfig getInitConfig() {
        if (m__m != null && m__m.isRedirect(13)) {
            return (InitConfig) m__m.invocationDispatch(13, this, new Object[0]);
        }
        return initConfig;
    }

    public AccountEntity getTempAccountEntity() {
        if (m__m != null && m__m.isRedirect(14)) {
            return (AccountEntity) m__m.invocationDispatch(14, this, new Object[0]);
        }
        return tempAccountEntity;
    }

    /**
     * Moves the reference without writing the logout flag, unlike setCurrentAccountEntity; if no
     * temp account is set, the current account becomes null.
     */
    public void temp2Current(){
        if (m__m != null && m__m.isRedirect(15)) {
             m__m.invocationDispatch(15, this, new Object[0]);
        } else {
            currentAccountEntity = tempAccountEntity;
            tempAccountEntity = null;
        }
    }

    public void setTempAccountEntity(AccountEntity tempAccountEntity) {
        if (m__m != null && m__m.isRedirect(16)) {
             m__m.invocationDispatch(16, this, tempAccountEntity);
        } else {
            this.tempAccountEntity = tempAccountEntity;
        }
    }

    public String getFontsPath() {
        if (m__m != null && m__m.isRedirect(17)) {
            return (String) m__m.invocationDispatch(17, this, new Object[0]);
        }
        return fontsPath;
    }

    public void setFontsPath(String fontsPath) {
        if (m__m != null && m__m.isRedirect(18)) {
             m__m.invocationDispatch(18, this, fontsPath);
        } else {
            this.fontsPath = fontsPath;
        }
    }

    public Map<String,Map<String,String>> getGameResource() {
        if (m__m != null && m__m.isRedirect(19)) {
            return (Map<String,Map<String,String>>) m__m.invocationDispatch(19, this, new Object[0]);
        }
        return gameResource;
    }

    /**
     * The parameter shadows the lang field. For a code with no entry, such as "xx", a new empty
     * HashMap is returned on each call, so entries put into it are not kept.
     */
    public Map<String,String> getCurrentGameResource(String lang) {
        if (m__m != null && m__m.isRedirect(20)) {
            return (Map<String,String>) m__m.invocationDispatch(20, this, lang);
        }
        Map<String,String> res = gameResource.get(lang);
        return res == null ? new HashMap<>() : res;
    }

    /**
     * Stores the given map itself as the new resource map.
     */
    public void setGameResource(Map<String,Map<String,String>> gameResource) {
        if (m__m != null && m__m.isRedirect(21)) {
             m__m.invocationDispatch(21, this, gameResource);
        } else {
            this.gameResource = gameResource;
        }
    }

    public String getLang() {
        if (m__m != null && m__m.isRedirect(22)) {
            return (String) m__m.invocationDispatch(22, this, new Object[0]);
        }
        return lang;
    }

    /**
     * Accepts any string; a code missing from gameResource makes getCurrentGameResource return
     * empty maps.
     */
    public void setLang(String lang) {
        if (m__m != null && m__m.isRedirect(23)) {
             m__m.invocationDispatch(23, this, lang);
        } else {
            this.lang = lang;
        }
    }

    public String getDataPath() {
        if (m__m != null && m__m.isRedirect(24)) {
            return (String) m__m.invocationDispatch(24, this, new Object[0]);
        }
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        if (m__m != null && m__m.isRedirect(25)) {
             m__m.invocationDispatch(25, this, dataPath);
        } else {
            this.dataPath = dataPath;
        }
    }
}
