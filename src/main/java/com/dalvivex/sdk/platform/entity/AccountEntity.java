/*
 * Holds one account's identity, token and display data as a row of the table named in @Table, and
 * derives from it the name, icon and last-login text shown for that account. Every method first
 * asks the shared static RuntimeDirector in m__m whether its own index is redirected; if so, it
 * returns whatever invocationDispatch gives and skips its body. The @AESFiled string fields go
 * through ClassFieldAESUtils in encrypt and decrypt, which act on this same instance, so the
 * caller controls whether the fields are readable or encrypted at any moment. The type field
 * selects phone, account, guest or one of three third-party kinds, and most derived getters branch
 * on it.
 */
package com.dalvivex.sdk.platform.entity;

import android.text.TextUtils;

import com.torvinor.openapi.ComboApplication;
import com.torvinor.support.base.annotations.AESFiled;
import com.torvinor.support.base.utils.ClassFieldAESUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.utils.GsonUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.dalvivex.sdk.platform.common.db.rule.SecurityRule;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户信息，外使用携带的token文本信息
 */
@Table(name = "mihoyoSdkAccount")
public class AccountEntity implements Serializable, SecurityRule<AccountEntity> {

    /**
     * Serialization version for Serializable. Changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    public static final long serialVersionUID = -2367285786215758432L;

    public static final String NEW_ACCOUNT_KEY = "is_new_account";

    /**
     * Column type codes 0 to 3, used as the values in the getColumn map. They overlap numerically
     * with the account kind codes below: TYPE_STRING and TYPE_PHONE are both 1, so a number means
     * whatever the set it is compared against says.
     */
    public static final int TYPE_INT = 0;

    public static final int TYPE_STRING = 1;

    public static final int TYPE_LONG = 2;

    public static final int TYPE_BOOLEAN = 3;

    /**
     * Account kind codes stored in type. getIcon and getTipsAccount switch on them and send any
     * other value, including the default 0, to their default branch.
     */
    public static final int TYPE_PHONE = 1;

    public static final int TYPE_ACCOUNT = 2;

    public static final int TYPE_GUEST = 3;

    public static final int TYPE_GOOGLE = 4;

    public static final int TYPE_FACEBOOK = 5;

    public static final int TYPE_TWITTER = 6;

    /**
     * Static and shared by all instances, so when it is null every method runs its own body. When
     * set, each method passes its fixed index to isRedirect. On true, invocationDispatch gets the
     * index, the instance (null for static methods) and the arguments, and its result replaces the
     * normal one.
     */
    public static RuntimeDirector m__m;

    /**
     * Primary key column, also declared unique. clone copies it, so a clone keeps the same key.
     */
    @Column(column = "id")
    @Id
    @Unique
    public int id;

    @AESFiled
    @Column(column = "login_account")
    public String loginAccount;

    /**
     * Holds one of TYPE_PHONE through TYPE_TWITTER. It stays 0 until set, and 0 matches no case.
     */
    @Column(column = "type")
    public int type;

    /**
     * Starts as "" rather than null, so getJsonUid and getAccountNameNew see a non-null uid unless
     * setUid stores null.
     */
    @AESFiled
    @Column(column = "uid")
    public String uid = "";

    @AESFiled
    @Column(column = "name")
    public String name;

    @AESFiled
    @Column(column = "email")
    public String email;

    @AESFiled
    @Column(column = "mobile")
    public String mobile;

    @Column(column = "is_email_verify")
    public String emailVerify;

    @AESFiled
    @Column(column = "real_name")
    public String realName;

    /**
     * isThirdPartyAccountGameTokenExpired adds milliseconds to this value and compares the sum
     * with System.currentTimeMillis(), so it is read as epoch milliseconds.
     */
    @Column(column = "thirdparty_login_time")
    public long thirdPartyLoginTimestamp;

    @AESFiled
    @Column(column = "identity_card")
    public String identityCard;

    @AESFiled
    @Column(column = "token")
    public String token;

    /**
     * getLoginNotice subtracts this from System.currentTimeMillis(), so it is epoch milliseconds.
     * An unset 0 gives a very large offset and falls into the older-than-seven-days branch.
     */
    @Column(column = "login_time")
    public long loginTime;

    @AESFiled
    @Column(column = "google_name")
    public String googleName;

    @AESFiled
    @Column(column = "facebook_name")
    public String facebookName;

    @AESFiled
    @Column(column = "twitter_name")
    public String twitterName;

    @AESFiled
    @Column(column = "thirdParty_token")
    public String thirdPartyToken;

    /**
     * Boolean flag separate from the realName string. setRealName is overloaded: the String
     * version sets realName and the boolean version sets this flag.
     */
    @Column(column = "is_real_name")
    public boolean isRealName;

    @AESFiled
    @Column(column = "country")
    public String country;

    @Expose
    @SerializedName("area_code")
    @Column(column = "areaCode")
    public String areaCode;

    @AESFiled
    @Column(column = "reactivate_ticket")
    public String reactivateTicket;

    @AESFiled
    @Column(column = "device_grant_ticket")
    public String deviceGrantTicket;

    public int getId() {
        // The same guard opens every method below. It reads the static into a local once so the
        // null check and the dispatch use the same director, then returns immediately when the
        // call is redirected.
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (int) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }

        return id;
    }

    public void setId(int id) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, id);
            return;
        }
        this.id = id;
    }

    public String getJsonUid() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }

        // Builds a two-entry raw map from the current uid and token values and lets GsonUtils turn
        // it into a JSON string. Whatever state the fields are in, plain or encrypted, is what
        // gets serialized.
        Map map = new HashMap();
        map.put("uid", uid);
        map.put("token", token);
        return GsonUtils.toString(map);
    }

    public long getThirdPartyLoginTimestamp() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (long) m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        }

        return thirdPartyLoginTimestamp;
    }

    public void setThirdPartyLoginTimestamp(long thirdPartyLoginTimestamp) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, thirdPartyLoginTimestamp);
            return;
        }
        this.thirdPartyLoginTimestamp = thirdPartyLoginTimestamp;
    }

    public String getGoogleName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            return (String) m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }

        return googleName;
    }

    public void setGoogleName(String googleName) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, googleName);
            return;
        }
        this.googleName = googleName;
    }

    public String getFacebookName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            return (String) m__m.invocationDispatch(7, this, ArrayHelper.EMPTY);
        }

        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, facebookName);
            return;
        }
        this.facebookName = facebookName;
    }

    public String getTwitterName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            return (String) m__m.invocationDispatch(9, this, ArrayHelper.EMPTY);
        }

        return twitterName;
    }

    public void setTwitterName(String twitterName) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, twitterName);
            return;
        }
        this.twitterName = twitterName;
    }

    public String getThirdPartyToken() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            return (String) m__m.invocationDispatch(11, this, ArrayHelper.EMPTY);
        }

        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, thirdPartyToken);
            return;
        }
        this.thirdPartyToken = thirdPartyToken;
    }

    public String getUid() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            return (String) m__m.invocationDispatch(13, this, ArrayHelper.EMPTY);
        }

        return uid;
    }

    public void setUid(String uid) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, uid);
            return;
        }
        this.uid = uid;
    }

    public String getName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            return (String) m__m.invocationDispatch(15, this, ArrayHelper.EMPTY);
        }

        return name;
    }

    public void setName(String name) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, name);
            return;
        }
        this.name = name;
    }

    public String getEmail() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            return (String) m__m.invocationDispatch(17, this, ArrayHelper.EMPTY);
        }

        return email;
    }

    public String getNotNullEmail() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(18)) {
            return (String) m__m.invocationDispatch(18, this, ArrayHelper.EMPTY);
        }

        // TextUtils.isEmpty is true for both null and "", so either one comes back as "" and
        // callers never receive null.
        return TextUtils.isEmpty(email) ? "" : email;
    }

    public void setEmail(String email) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(19)) {
            m__m.invocationDispatch(19, this, email);
            return;
        }
        this.email = email;
    }

    public String getMobile() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(20)) {
            return (String) m__m.invocationDispatch(20, this, ArrayHelper.EMPTY);
        }

        return mobile;
    }

    public String getNotNullMobile() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(21)) {
            return (String) m__m.invocationDispatch(21, this, ArrayHelper.EMPTY);
        }

        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }

    public void setMobile(String mobile) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(22)) {
            m__m.invocationDispatch(22, this, mobile);
            return;
        }
        this.mobile = mobile;
    }

    public String getEmailVerify() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(23)) {
            return (String) m__m.invocationDispatch(23, this, ArrayHelper.EMPTY);
        }

        return emailVerify;
    }

    public String getNotNullEmailVerify() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(24)) {
            return (String) m__m.invocationDispatch(24, this, ArrayHelper.EMPTY);
        }

        // Unlike the other not-null getters, the fallback here is "0" rather than "".
        return TextUtils.isEmpty(emailVerify) ? "0" : emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(25)) {
            m__m.invocationDispatch(25, this, emailVerify);
            return;
        }
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(26)) {
            return (String) m__m.invocationDispatch(26, this, ArrayHelper.EMPTY);
        }

        return realName;
    }

    public void setRealName(String realName) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(27)) {
            m__m.invocationDispatch(27, this, realName);
            return;
        }
        this.realName = realName;
    }

    public String getIdentityCard() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(28)) {
            return (String) m__m.invocationDispatch(28, this, ArrayHelper.EMPTY);
        }

        return identityCard;
    }

    public String getNotNullIdentityCard() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(29)) {
            return (String) m__m.invocationDispatch(29, this, ArrayHelper.EMPTY);
        }

        return TextUtils.isEmpty(identityCard) ? "" : identityCard;
    }

    public void setIdentityCard(String identityCard) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(30)) {
            m__m.invocationDispatch(30, this, identityCard);
            return;
        }
        this.identityCard = identityCard;
    }

    public String getToken() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(31)) {
            return (String) m__m.invocationDispatch(31, this, ArrayHelper.EMPTY);
        }

        return token;
    }

    public void setToken(String token) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(32)) {
            m__m.invocationDispatch(32, this, token);
            return;
        }
        this.token = token;
    }

    public long getLoginTime() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(33)) {
            return (long) m__m.invocationDispatch(33, this, ArrayHelper.EMPTY);
        }

        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(34)) {
            m__m.invocationDispatch(34, this, loginTime);
            return;
        }
        this.loginTime = loginTime;
    }

    public String getLoginAccount() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(35)) {
            return (String) m__m.invocationDispatch(35, this, ArrayHelper.EMPTY);
        }

        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(36)) {
            m__m.invocationDispatch(36, this, loginAccount);
            return;
        }
        this.loginAccount = loginAccount;
    }

    public int getType() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(37)) {
            return (int) m__m.invocationDispatch(37, this, ArrayHelper.EMPTY);
        }

        return type;
    }

    public void setType(int type) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(38)) {
            m__m.invocationDispatch(38, this, type);
            return;
        }
        this.type = type;
    }

    public boolean isRealName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(39)) {
            return (boolean) m__m.invocationDispatch(39, this, ArrayHelper.EMPTY);
        }

        return isRealName;
    }

    /**
     * Overload of the String setter with the same name. A boolean argument updates isRealName, not
     * the realName text, which matters when calling with a literal.
     */
    public void setRealName(boolean realName) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(40)) {
            m__m.invocationDispatch(40, this, realName);
            return;
        }

        isRealName = realName;
    }

    public String getCountry() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(41)) {
            return (String) m__m.invocationDispatch(41, this, ArrayHelper.EMPTY);
        }

        return country;
    }

    public void setCountry(String country) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(42)) {
            m__m.invocationDispatch(42, this, country);
            return;
        }
        this.country = country;
    }

    public String getAreaCode() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(43)) {
            return (String) m__m.invocationDispatch(43, this, ArrayHelper.EMPTY);
        }

        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(44)) {
            m__m.invocationDispatch(44, this, areaCode);
            return;
        }
        this.areaCode = areaCode;
    }

    public String getReactivateTicket() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(45)) {
            return (String) m__m.invocationDispatch(45, this, ArrayHelper.EMPTY);
        }

        return reactivateTicket;
    }

    public void setReactivateTicket(String reactivateTicket) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(46)) {
            m__m.invocationDispatch(46, this, reactivateTicket);
            return;
        }
        this.reactivateTicket = reactivateTicket;
    }

    public String getDeviceGrantTicket() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(47)) {
            return (String) m__m.invocationDispatch(47, this, ArrayHelper.EMPTY);
        }

        return deviceGrantTicket;
    }

    public void setDeviceGrantTicket(String deviceGrantTicket) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(48)) {
            m__m.invocationDispatch(48, this, deviceGrantTicket);
            return;
        }
        this.deviceGrantTicket = deviceGrantTicket;
    }

    public String getAccountName() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(49)) {
            return (String) m__m.invocationDispatch(49, this, ArrayHelper.EMPTY);
        }

        // Prefers email, then mobile. Example: email empty and mobile set returns mobile; both
        // empty returns "", never null.
        if (!TextUtils.isEmpty(email)) {
            return email;
        }

        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        return "";
    }

    public String getAccountNameNew() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(50)) {
            return (String) m__m.invocationDispatch(50, this, ArrayHelper.EMPTY);
        }

        // Guests are shown by uid. Every other type returns loginAccount, which may be null.
        if (type == TYPE_GUEST) {
            return uid;
        } else {
            return loginAccount;
        }
    }

    public String getIcon() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(51)) {
            return (String) m__m.invocationDispatch(51, this, ArrayHelper.EMPTY);
        }

        // Chooses an icon path through Icon.getIconPath by account kind. Unknown kinds get the
        // phone icon, as TYPE_PHONE does.
        switch (type) {
            case TYPE_PHONE:
                return Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png");
            case TYPE_ACCOUNT:
                // loginAccount must be non-null for TYPE_ACCOUNT, or contains throws
                // NullPointerException. The checks run in the same order as in getTipsAccount:
                // email-style login with a stored email, then a username, then any email, then the
                // phone icon. This keeps the icon matched to the text shown.
                if (loginAccount.contains("@") && !TextUtils.isEmpty(email)) {
                    return Icon.getIconPath("sdk/image/mdkos/normal/select_email.png");
                }
                if (!TextUtils.isEmpty(name)) {
                    return Icon.getIconPath("sdk/image/mdkos/normal/select_username.png");
                }
                if (!TextUtils.isEmpty(email)) {
                    return Icon.getIconPath("sdk/image/mdkos/normal/select_email.png");
                }
                return Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png");
            case TYPE_GUEST:
                return Icon.getIconPath("sdk/image/mdkos/normal/select_guest.png");
            case TYPE_GOOGLE:
                return Icon.getIconPath("sdk/image/mdkos/normal/select_google.png");
            case TYPE_FACEBOOK:
                return Icon.getIconPath("sdk/image/mdkos/normal/facebook.png");
            case TYPE_TWITTER:
                return Icon.getIconPath("sdk/image/mdkos/normal/Twitter.png");
            default:
                return Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png");
        }
    }

    public String getLoginNotice() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(52)) {
            return (String) m__m.invocationDispatch(52, this, ArrayHelper.EMPTY);
        }

        // A zero or negative offset means loginTime is at or after the device's current time, and
        // both cases show the "just now" text.
        long offset = System.currentTimeMillis() - loginTime;
        String loginNotice = "";

        if (offset <= 0) {
            loginNotice = OSTools.getString("last_login_just_now");
        } else {
            // Under one hour, whole minutes come from integer division, and anything under five
            // minutes still reads as "just now". Example: offset 610,000 ms gives 10 minutes,
            // formatted into the minute string as "10".
            if (offset < 3600 * 1000) { //小于一小时
                int min = (int) (offset / (60 * 1000));
                if (min < 5) {
                    loginNotice = OSTools.getString("last_login_just_now");
                } else {
                    loginNotice = String.format(OSTools.getString("last_login_minute_number"), String.valueOf(min));
                }
            } else if (offset < 24 * 3600 * 1000) { //小于一天
                // Example: offset 7,200,000 ms gives hour 2. An offset of 86,399,999 ms still
                // gives 23, because division truncates.
                int hour = (int) (offset / (3600 * 1000));
                loginNotice = String.format(OSTools.getString("last_login_hour_number"), String.valueOf(hour));
            } else if (offset < 7 * 24 * 3600 * 1000) { // 小于七天
                int day = (int) (offset / (24 * 3600 * 1000));
                loginNotice = String.format(OSTools.getString("last_login_day_number"), String.valueOf(day));
            } else {
                // Past seven days, both times are cut down to year and month by formatting with
                // "yyyy-MM" and parsing back. Each Calendar then holds the first day of its month
                // in the default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                Calendar loginCalendar = Calendar.getInstance();
                Calendar nowCalendar = Calendar.getInstance();
                try {
                    Date loginDate = simpleDateFormat.parse(simpleDateFormat.format(loginTime));
                    Date nowDate = simpleDateFormat.parse(simpleDateFormat.format(System.currentTimeMillis()));
                    loginCalendar.setTime(loginDate);
                    nowCalendar.setTime(nowDate);
                    //如果年相差两年及以上, 或月份相差6个月及以上
                    int yearMarginVal = nowCalendar.get(Calendar.YEAR) - loginCalendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, but only differences are used. Example: one
                    // year apart, login month index 10 and current index 4 gives 4 + 12 - 10 = 6,
                    // so the month notice is shown; current index 3 gives 5, so it falls through
                    // to the date text. In the same year, indices 1 and 8 differ by 7, which also
                    // shows the month notice.
                    if (yearMarginVal > 1 || (yearMarginVal == 1 && (nowCalendar.get(Calendar.MONTH) + 12 - loginCalendar.get(Calendar.MONTH)) >= 6) || (nowCalendar.get(Calendar.MONTH) - loginCalendar.get(Calendar.MONTH)) >= 6) {
                        // Formats with no arguments. The resource text must therefore contain no
                        // argument specifiers, or String.format throws
                        // MissingFormatArgumentException.
                        return String.format(OSTools.getString("last_login_month_number"));
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged. Execution then continues to the month-day
                    // text below.
                    e.printStackTrace();
                }
                //日期显示为mm/dd
                SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd");
                // Reached for logins more than seven days old that miss the six-month rule. It
                // shows loginTime as month-day in the default time zone, inside the
                // last_login_time resource text.
                loginNotice = String.format(OSTools.getString("last_login_time"), timeFormat.format(loginTime));
            }
        }
        return loginNotice;
    }

    /**
     * 获取用于显示的的账号文本
     */
    public String getTipsAccount() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(53)) {
            return (String) m__m.invocationDispatch(53, this, ArrayHelper.EMPTY);
        }

        // Passes false, so a guest account gets the guest_login_tips text rather than the
        // guest_account label.
        return getTipsAccount(false);
    }

    public String getTipsAccount(boolean isAccountName) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(54)) {
            return (String) m__m.invocationDispatch(54, this, isAccountName);
        }

        // Picks the text that names this account by kind. TYPE_PHONE returns mobile even when it
        // is null, and unknown kinds return loginAccount.
        switch (type) {
            case TYPE_PHONE:
                return mobile;
            case TYPE_GUEST:
                if (isAccountName) {
                    return OSTools.getString("guest_account");
                } else {
                    return OSTools.getString("guest_login_tips");
                }
            case TYPE_ACCOUNT:
                // Same non-null requirement on loginAccount and same order of checks as getIcon.
                // Example: a loginAccount without "@" and a non-empty name returns name. A
                // loginAccount with "@" but no stored email skips to the name check.
                if (loginAccount.contains("@") && !TextUtils.isEmpty(email)) {
                    return email;
                }
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
                if (!TextUtils.isEmpty(email)) {
                    return email;
                }
                return loginAccount;
            case TYPE_GOOGLE:
                return getThirdPartyAccountName(googleName);
            case TYPE_FACEBOOK:
                return getThirdPartyAccountName(facebookName);
            case TYPE_TWITTER:
                return getThirdPartyAccountName(twitterName);
            default:
                return loginAccount;
        }
    }

    /**
     * 当ThirdPartyName为null返回null
     * name长度超过6，返回截取前6位
     */
    private String getThirdPartyAccountName(String thirdPartyName) {
        // Cuts to six characters and appends "...". Example: a nine-character name becomes its
        // first six characters plus "...". A name of exactly six characters is returned unchanged,
        // and "" is returned as is.
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(55)) {
            return (String) m__m.invocationDispatch(55, this, thirdPartyName);
        }

        if (!TextUtils.isEmpty(thirdPartyName) && thirdPartyName.length() > 6) {
            return thirdPartyName.substring(0, 6) + "...";
        }

        return thirdPartyName;
    }

    public boolean isThirdPartyAccount() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(56)) {
            return (boolean) m__m.invocationDispatch(56, this, ArrayHelper.EMPTY);
        }

        // Only the Google, Facebook and Twitter codes count; guest is not a third-party account
        // here.
        return type == TYPE_GOOGLE || type == TYPE_FACEBOOK || type == TYPE_TWITTER;
    }

    public boolean isThirdPartyAccountGameTokenExpired() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(58)) {
            return (boolean) m__m.invocationDispatch(58, this, ArrayHelper.EMPTY);
        }

        // Every path returns true, meaning expired, except one. That path needs a third-party
        // type, an init config with a third-party login map, an entry for this provider with
        // token_type "TK_GAME_TOKEN", and a non-null game_token_expires_in.
        if (!isThirdPartyAccount()) {
            return true;
        }

        // The two-letter code from getThirdPartyTypeName is the key into the per-provider config
        // map.
        String thirdPartyShortName = getThirdPartyTypeName(type);
        InitConfig initConfig = SdkConfig.getInstance().getInitConfig();
        if (initConfig != null && initConfig.getThirdPartyLoginConfig() != null && thirdPartyShortName != null) {
            Map<String, Object> thirdPartyConfig = (Map<String, Object>) initConfig.getThirdPartyLoginConfig().get(thirdPartyShortName);
            if (thirdPartyConfig == null) {
                return true;
            }

            if ("TK_GAME_TOKEN".equals(thirdPartyConfig.get("token_type")) && thirdPartyConfig.get("game_token_expires_in") != null) {
                long gameTokenLoseTimeStamp;
                try {
                    // The expiry must be a Double counted in seconds. Example:
                    // thirdPartyLoginTimestamp 1,000,000 and expiry 3600.0 give 1,000,000 +
                    // 3,600,000 = 4,600,000 ms, and the token counts as expired once the current
                    // time passes that. A value of any other type throws ClassCastException, and
                    // the catch reports it as expired.
                    gameTokenLoseTimeStamp = thirdPartyLoginTimestamp + ((Double) thirdPartyConfig.get("game_token_expires_in")).longValue() * 1000;
                    return System.currentTimeMillis() > gameTokenLoseTimeStamp;
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return true;
    }

    public static String getThirdPartyTypeName(int type) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(57)) {
            return (String) m__m.invocationDispatch(57, null, type);
        }

        // Static, so a redirected call is dispatched with null in place of an instance. Guest maps
        // to "ts" even though isThirdPartyAccount excludes it. Phone, account and unknown codes
        // return null.
        if (type == AccountEntity.TYPE_GOOGLE) {
            return "gl";
        } else if (type == AccountEntity.TYPE_FACEBOOK) {
            return "fb";
        } else if (type == AccountEntity.TYPE_TWITTER) {
            return "tw";
        } else if (type == AccountEntity.TYPE_GUEST) {
            return "ts";
        }
        return null;
    }

    public void setLocalData(AccountEntity entity) {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(59)) {
            m__m.invocationDispatch(59, this, entity);
            return;
        }
        // Copies only the isRealName flag from this entity onto the argument; every other field of
        // the argument is untouched. The argument must be non-null.
        entity.isRealName = this.isRealName;
    }

    @Override
    public String toString() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(60)) {
            return (String) m__m.invocationDispatch(60, this, ArrayHelper.EMPTY);
        }

        // Lists every field in its current state. The third-party timestamp is quoted like a
        // string, and @AESFiled values appear plain or encrypted depending on whether encrypt or
        // decrypt ran last.
        return "Account{" +
                "id=" + id +
                ", loginAccount='" + loginAccount + '\'' +
                ", type=" + type +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                ", googleName='" + googleName + '\'' +
                ", facebookName='" + facebookName + '\'' +
                ", twitterName='" + twitterName + '\'' +
                ", thirdPartyToken='" + thirdPartyToken + '\'' +
                ", isRealName=" + isRealName +
                ", country='" + country + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", reactivateTicket='" + reactivateTicket + '\'' +
                ", thirdPartyLoginTimestamp='" + thirdPartyLoginTimestamp + '\'' +
                ", deviceGrantTicket='" + deviceGrantTicket + '\'' +
                '}';
    }

    /**
     * 获取创建表时需要指定的字段
     */
    public static Map<String, Integer> getColumn() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(61)) {
            return (Map<String, Integer>) m__m.invocationDispatch(61, null, ArrayHelper.EMPTY);
        }

        // Each call builds a fresh HashMap, so callers may change it freely. Keys are column names
        // and values are the TYPE_INT, TYPE_STRING or TYPE_LONG codes.
        Map<String, Integer> map = new HashMap<>();
        map.put("id", AccountEntity.TYPE_INT);
        map.put("login_account", AccountEntity.TYPE_STRING);
        map.put("type", AccountEntity.TYPE_INT);
        map.put("uid", AccountEntity.TYPE_STRING);
        map.put("name", AccountEntity.TYPE_STRING);
        map.put("email", AccountEntity.TYPE_STRING);
        map.put("mobile", AccountEntity.TYPE_STRING);
        map.put("is_email_verify", AccountEntity.TYPE_STRING);
        map.put("real_name", AccountEntity.TYPE_STRING);
        map.put("identity_card", AccountEntity.TYPE_STRING);
        map.put("token", AccountEntity.TYPE_STRING);
        map.put("login_time", AccountEntity.TYPE_LONG);
        map.put("thirdparty_login_time", AccountEntity.TYPE_LONG);
        map.put("ext", AccountEntity.TYPE_STRING);
        map.put("country", AccountEntity.TYPE_STRING);
        map.put("area_code", AccountEntity.TYPE_STRING);
        map.put("reactivate_ticket", AccountEntity.TYPE_STRING);
        map.put("device_grant_ticket", AccountEntity.TYPE_STRING);
        return map;
    }

    @Override
    public AccountEntity encrypt() throws Exception {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(62)) {
            return (AccountEntity) m__m.invocationDispatch(62, this, ArrayHelper.EMPTY);
        }

        // Uses the application context from ComboApplication. Any exception from the helper
        // propagates through the throws clause. The method returns this, not a copy, so clone
        // first if a readable copy must be kept.
        ClassFieldAESUtils.encrypt(ComboApplication.getContext(), this);
        return this;
    }

    @Override
    public AccountEntity decrypt() throws Exception {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(63)) {
            return (AccountEntity) m__m.invocationDispatch(63, this, ArrayHelper.EMPTY);
        }

        // Counterpart of encrypt, working on this same instance. Helper failures propagate as
        // exceptions, and it returns this for chaining.
        ClassFieldAESUtils.decrypt(ComboApplication.getContext(), this);
        return this;
    }

    @Override
    public AccountEntity clone() {
        RuntimeDirector m__m = AccountEntity.m__m;
        if (m__m != null && m__m.isRedirect(64)) {
            return (AccountEntity) m__m.invocationDispatch(64, this, ArrayHelper.EMPTY);
        }

        // Builds a new instance instead of calling super.clone, so the missing Cloneable interface
        // causes no CloneNotSupportedException. Copying through the setters means a redirected
        // setter also applies to the copy. String fields are shared by reference, which is
        // harmless because strings are immutable.
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setId(this.id);
        accountEntity.setLoginAccount(this.loginAccount);
        accountEntity.setType(this.type);
        accountEntity.setUid(this.uid);
        accountEntity.setName(this.name);
        accountEntity.setEmail(this.email);
        accountEntity.setMobile(this.mobile);
        accountEntity.setEmailVerify(this.emailVerify);
        accountEntity.setRealName(this.realName);
        accountEntity.setThirdPartyLoginTimestamp(this.thirdPartyLoginTimestamp);
        accountEntity.setIdentityCard(this.identityCard);
        accountEntity.setToken(this.token);
        accountEntity.setLoginTime(this.loginTime);
        accountEntity.setGoogleName(this.googleName);
        accountEntity.setFacebookName(this.facebookName);
        accountEntity.setTwitterName(this.twitterName);
        accountEntity.setThirdPartyToken(this.thirdPartyToken);
        accountEntity.setRealName(this.isRealName);
        accountEntity.setCountry(this.country);
        accountEntity.setAreaCode(this.areaCode);
        accountEntity.setReactivateTicket(this.reactivateTicket);
        accountEntity.setDeviceGrantTicket(this.deviceGrantTicket);
        return accountEntity;
    }
}
