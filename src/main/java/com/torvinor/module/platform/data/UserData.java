package com.torvinor.module.platform.data;

/** The combo login of the current user (open id and combo token), kept until logout. */
public class UserData {
    public String comboId;
    public String openId;
    public String token;
    public Boolean heartBeat;
    public boolean guest;
    public boolean newAccount;
    public Object accountType;
    public String channelToken;
    public Object data;

    public String getOpenId() {
        return openId;
    }

    public Boolean getHeartBeat() {
        return heartBeat;
    }

    public boolean isNewAccount() {
        return newAccount;
    }
}
