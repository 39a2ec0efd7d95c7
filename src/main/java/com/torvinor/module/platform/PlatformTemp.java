package com.torvinor.module.platform;

import com.torvinor.module.platform.data.GameData;

/**
 * What a channel's platform plugin implements for the combo layer (init, login, pay, role and
 * user-center entries). The app lifecycle hooks and the level-up report have empty defaults.
 */
public abstract class PlatformTemp {

    public abstract void init();

    public abstract void setEnv(String env);

    public abstract void setGameResType(String type);

    public abstract void login();

    public abstract void logout();

    public abstract void exit();

    public abstract int getLogoutType();

    public abstract int getExitType();

    public abstract void bind();

    public abstract String getBindState();

    public abstract void realName();

    public abstract void guardian();

    public abstract void openUserCenter();

    public abstract boolean hasUserCenter();

    public abstract void onEnterGame(GameData gameData);

    public abstract void pay(Integer inputAmount, String productId, String productName, String productDesc, String extra1,
                             String extra2, String roleId, String serverId, String partyName, GameData gameData);

    public abstract void setProducts(String productIds);

    public abstract void getProductList(String productId, String productIdPrice);

    public abstract void showPromotionalMessage();

    /** The role's level changed. */
    public void onLevelUp(GameData gameData) {
    }

    /** The app came back to the foreground. */
    public void onAppForward() {
    }

    /** The game's activity is being destroyed. */
    public void onDestroy() {
    }
}
