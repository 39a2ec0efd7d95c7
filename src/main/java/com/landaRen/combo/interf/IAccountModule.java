package com.landaren.combo.interf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account module: login, logout, role and pay through the channel, with its callbacks and the
 * entities that a login gives the game.
 */
public interface IAccountModule extends IComboModuleInterfaceRoot, IGameLifecycle {

    void login(ILoginCallback callback);

    void logout(ILogoutCallback callback);

    void switchRole(ISwitchRoleCallback callback);

    void guestBindPhone(IGuestBindCallback callback);

    void exitGame(IExitCallback callback);

    void createRole();

    void levelUp();

    void pay(Integer amount, String gameProductId, String productName, String productDesc, String expend,
             String orderId, String currency, String foreignSerial, String encodeOrder, IPayCallback callback);

    LoginData getLoginData();

    String getAccountId();

    String getAccountType();

    String getRoleId();

    String getRoleLevel();

    String getServerId();

    interface IAccountModuleInitCallback {
        void onSuccess(String msg);

        void onFailed(int code, Exception e);
    }

    interface ILoginCallback {
        void onSuccess(String msg, ComboLoginResponseEntity entity);

        void onFailed(int code, Exception e);

        void onCancel();
    }

    interface ILogoutCallback {
        void onSuccess(String msg);

        void onFailed(int code, Exception e);

        void onCancel();
    }

    interface ISwitchRoleCallback {
        void onSuccess(String msg);

        void onFailed(int code, Exception e);
    }

    interface IGuestBindCallback {
        void onSuccess(String msg);

        void onFailed(int code, Exception e);
    }

    interface IExitCallback {
        void onSuccess(String msg);

        void onFailed(int code, Exception e);
    }

    interface IPayCallback {
        void onSuccess(String msg, String orderId, Map<String, Object> updateUserData);

        void onFailure(int code, Exception e);

        void onCancel(String msg);

        void onUnknown(String msg);
    }

    interface IResultCallback {
        void onResult(String result);
    }

    interface IMiHoYoSDKNotifyCallback {
        void onAccountSwitch();

        void onOpenBind();

        void onRealNameNotify(String uid);

        void onBindUserCenterNotify(String guestId, String aid, String token);

        void onBindPhoneNotify(String uid);
    }

    /** What the channel's own login gave. */
    class ChannelLoginResponseEntity {
        public final String token;
        public final String uid;
        public final boolean guest;
        public final boolean newAccount;

        public ChannelLoginResponseEntity(String token, String uid, boolean guest, boolean newAccount) {
            this.token = token;
            this.uid = uid;
            this.guest = guest;
            this.newAccount = newAccount;
        }
    }

    /** A verified login, as the game receives it. */
    class ComboLoginResponseEntity {
        public final ChannelLoginResponseEntity channel;
        public final String openId;
        public final String comboToken;
        public final String deviceId;
        public final int channelId;
        public final int appId;
        public final Object accountType;
        public final JSONObject data;

        public ComboLoginResponseEntity(ChannelLoginResponseEntity channel, String openId, String comboToken,
                                        String deviceId, int channelId, int appId, Object accountType, JSONObject data) {
            this.channel = channel;
            this.openId = openId;
            this.comboToken = comboToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.appId = appId;
            this.accountType = accountType;
            this.data = data;
        }

        public Map<String, Object> toResponseMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("open_id", openId);
            map.put("combo_token", comboToken);
            map.put("device_id", deviceId);
            map.put("channel_id", channelId);
            map.put("app_id", appId);
            map.put("account_type", accountType);
            map.put("guest", channel.guest);
            map.put("uid", channel.uid);
            map.put("token", channel.token);
            map.put("data", data == null ? null : data.toString());
            return map;
        }
    }

    /** The stored login of the current user. */
    class LoginData {
        public final String comboId;
        public final String openId;
        public final String token;
        public final boolean heartBeat;
        public final boolean guest;
        public final boolean isNewAccount;
        public final Object accountType;
        public final String channelToken;
        public final Object data;

        public LoginData(String comboId, String openId, String token, boolean heartBeat, boolean guest,
                         boolean isNewAccount, Object accountType, String channelToken, Object data) {
            this.comboId = comboId;
            this.openId = openId;
            this.token = token;
            this.heartBeat = heartBeat;
            this.guest = guest;
            this.isNewAccount = isNewAccount;
            this.accountType = accountType;
            this.channelToken = channelToken;
            this.data = data;
        }
    }
}
