/*
 * String keys and integer versions shared across the SDK: bundle and preference keys, request
 * field names, device grant values and account database schema versions. Of these, only
 * LOGOUT_STATUS is used by the classes here: SdkConfig stores it as a boolean preference, false
 * when an account is set and true when the current account is cleared with saving enabled.
 */
package com.dalvivex.sdk.platform.constants;

public class Keys {

    public static final String DEVICE_GRANT_SWITCHABLE = "device_grant_switchable";
    public static final String DEVICE_GRANT_WAY = "device_grant_way";


    /**
     * Values rather than keys, stored under DEVICE_GRANT_WAY.
     */
    public static final String DEVICE_GRANT_WAY_EMAIL = "Way_Email";
    public static final String DEVICE_GRANT_WAY_BIND_MOBILE = "Way_BindMobile";

    public static final String ACTIVITY_BUNDLE = "activity_bundle";

    public static final String TOKEN = "token";

    public static final String AID = "aid";

    public static final String PAY = "pay";

    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String UID = "uid";

    public static final String CODE = "code";

    public static final String TYPE = "type";

    public static final String PHONE = "phone";

    public static final String GUEST_ID = "guest_id";

    public static final String GUEST_NOTICE = "guest_notice";

    public static final String WEB_URL = "web_url";

    public static final String IS_SHOW_BIND = "is_show_bind";

    public static final String FROM_MODEL = "from_model";
    public static final String BACK_MODEL = "back_model";
    public static final String REAL_NAME = "real_name";

    public static final String TITLE = "title";

    public static final String TWITTER_TOKEN = "twitter_token";
    public static final String ORIENTATION = "orientation";
    public static final String PREVIOUS_LOGIN_TYPE = "previous_login_type";
    public static final String DIALOG_STYLE = "dialog_style";
    public static final String BIND_EMAIL_SOURCE = "bind_email_source";
    public static final String OVERSEA_BIND_EMAIL_DIALOG_TIME = "oversea_bind_email_dialog_time";

    public static final String TICKET = "ticket";

    public static final String DEVICE_REMIND_DATA = "device_remind_data";
    public static final String GEETEST_CHALLENGE= "geetest_challenge";
    /**
     * Unlike its neighbours, this value has no prefix, so it equals a plain "request_id" field
     * name.
     */
    public static final String GEETEST_REQUEST_ID = "request_id";
    public static final String GEETEST_VALIDATE = "geetest_validate";
    public static final String GEETEST_SECCODE= "geetest_seccode";

    /**
     * Schema versions rise by one from 1 to 10. DB_VERSION aliases the highest, so a new step
     * needs its own constant and DB_VERSION pointed at it.
     */
    public static final String DB_NAME = "mihoyo_account_os";
    public static final int BD_VERSION_ACCOUNT = 1;
    public static final int DB_VERSION_ACCOUNT_ADD_FB = 2;
    public static final int DB_VERSION_ACCOUNT_ADD_GL_TW = 3;
    public static final int DB_VERSION_ENCRYPT = 4;
    public static final int DB_VERSION_ACCOUNT_ADD_COUNTRY = 5;
    public static final int DB_VERSION_ACCOUNT_ADD_REACTIVATE_TICKET = 6;
    public static final int DB_VERSION_ACCOUNT_ADD_COUNTRY_NEW_VERSION = 7;
    public static final int DB_VERSION_ACCOUNT_ADD_REACTIVATE_TICKET_NEW_VERSION = 8;
    public static final int  DB_VERSION_ACCOUNT_ADD_DEVICE_GRANT_TICKET = 9;
    public static final int DB_VERSION_ACCOUNT_SUPPORT_THIRDPARTY_LOGIN_TIME = 10;
    public static final int DB_VERSION = DB_VERSION_ACCOUNT_SUPPORT_THIRDPARTY_LOGIN_TIME;

    /**
     * Despite its name, the value is "login_status_os"; SdkConfig stores true here after clearing
     * the account with saving and false after setCurrentAccountEntity.
     */
    public static final String LOGOUT_STATUS = "login_status_os";
}
