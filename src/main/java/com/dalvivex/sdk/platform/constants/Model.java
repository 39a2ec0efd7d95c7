/*
 * Fully qualified activity class names kept as strings and grouped by package: web, login, pay,
 * bind, other and realname. Because they are plain strings, nothing checks them when compiling, so
 * moving or renaming one of these classes needs its value changed here too.
 */
package com.dalvivex.sdk.platform.constants;

public class Model {

    public static final String WEB = "com.dalvivex.sdk.platform.module.web.WebActivity";

    /**
     * The login screens all share the module.login package.
     */
    public static final String ACCOUNT_LOGIN = "com.dalvivex.sdk.platform.module.login.AccountLoginActivity";
    public static final String MORE_LOGIN = "com.dalvivex.sdk.platform.module.login.MoreLoginActivity";
    public static final String AUTO_LOGIN= "com.dalvivex.sdk.platform.module.login.AutoLoginNoticeActivity";
    public static final String SELECT_UI = "com.dalvivex.sdk.platform.module.login.SelectUiActivity";
    public static final String REACTIVATE_ACCOUNT = "com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity";

    public static final String PAY = "com.dalvivex.sdk.platform.module.pay.PayActivity";

    /**
     * The bind flow screens, including phone verification and success tips, live in module.bind.
     */
    public static final String GUEST_BIND_PHONE = "com.dalvivex.sdk.platform.module.bind.GuestBindPhoneActivity";
    public static final String GUEST_BIND_SELECT = "com.dalvivex.sdk.platform.module.bind.BindSelectActivity";
    public static final String GUEST_BIND_ACCOUNT = "com.dalvivex.sdk.platform.module.bind.BindAccountActivity";
    public static final String VERIFY_PHONE = "com.dalvivex.sdk.platform.module.bind.VerifyPhoneActivity";
    public static final String BIND_SUCCESS = "com.dalvivex.sdk.platform.module.bind.BindSuccessTipsActivity";
    public static final String BIND_EMAIL = "com.dalvivex.sdk.platform.module.bind.BindEmailActivity";
    public static final String BIND_EMAIL_SINGLE_PWD = "com.dalvivex.sdk.platform.module.bind.BindEmailSinglePwdActivity";
    public static final String BIND_EMAIL_DOUBLE_PWD = "com.dalvivex.sdk.platform.module.bind.BindEmailDoublePwdActivity";
    /**
     * GUEST_BIND_TIPS sits in module.other, not module.bind, despite sharing the GUEST_BIND prefix
     * with the entries above.
     */
    public static final String DEVICE_REMIND = "com.dalvivex.sdk.platform.module.other.DeviceRemindActivity";
    public static final String DEVICE_GRANT = "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity";
    public static final String GUEST_BIND_TIPS = "com.dalvivex.sdk.platform.module.other.GuestBindTipsActivity";


    /**
     * Both real-name screens are in module.realname.
     */
    public static final String REAL_NAME = "com.dalvivex.sdk.platform.module.realname.RealNameActivity";
    public static final String REAL_NAME_TIPS= "com.dalvivex.sdk.platform.module.realname.RealNameTipsActivity";
}
