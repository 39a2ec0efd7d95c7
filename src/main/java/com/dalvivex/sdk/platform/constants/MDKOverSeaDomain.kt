/*
 * Builds overseas web page URLs from templates whose %s slots String.format fills by position. The
 * templates start with built-in defaults, and setEnv overwrites them from ConfigCenter's current
 * config, so getters called before setEnv return the defaults. Caller language, SdkConfig
 * language, game key and current account are read at call time, not when the template is stored.
 */
package com.dalvivex.sdk.platform.constants

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.dalvivex.sdk.platform.config.SdkConfig

/**
 * Overseas web page URLs; defaults are replaced by the current environment in [setEnv].
 */
object MDKOverSeaDomain {

    /**
     * Register and forget-password bases get "lang=" appended directly, so each base must already
     * end in "?" or "&".
     */
    private var webRegister = "https://account.sdk-vendor.example?type=sdk#/register?"
    private var webForgetPwd = "https://account.sdk-vendor.example?type=sdk#/forgetPassword?"
    /**
     * Public, unlike the other templates, so other code can read or replace it. Its slots in order
     * are uid, token, lang, bindPlat and biz.
     */
    var webUserCenter = "https://account.sdk-vendor.example?uid=%s&token=%s&type=sdk&lang=%s&bindPlat=%s&biz=%s&platform=" + SDKInfo.getClientType() + "#/sdk/accountCenter"
    private var webTwitterLogin = "https://account.sdk-vendor.example/sdkTwitterLogin.html?consumer_key=%s"
    private var vietnamRealName = "https://account.sdk-vendor.example?type=sdk&lang=%s#/authentication?uid=%s"
    private var koreaRealName = "https://account.sdk-vendor.example/authentication/kr?lang=%s&uid=%s&token=%s"
    private var payLimit = "https://account.sdk-vendor.example/ageLimit.html?uid=%s&token=%s"
    private var grantHelp = "https://account.sdk-vendor.example/?type=sdk#/gameWebview/desc?descKey=device_verify_desc"

    fun setEnv() {
        val config = ConfigCenter.currentConfig();
        webRegister = config.url("mailRegisterForeign");
        webForgetPwd = config.url("forgetPasswordForeign");
        // The configured base is followed straight by "uid=", while the real-name and pay-limit
        // templates are followed by "&", so those bases must already hold a query.
        webUserCenter = "${config.url("userCenter")}uid=%s&token=%s&type=sdk&lang=%s&bindPlat=%s&biz=%s&platform=${SDKInfo.getClientType()}#/sdk/accountCenter"
        webTwitterLogin = config.url("twitterLogin");
        vietnamRealName = "${config.url("realNameURL")}&lang=%s&uid=%s";
        koreaRealName = "${config.url("koreaRealName")}lang=%s&uid=%s&token=%s";
        payLimit = "${config.url("jpPayAgeLimit")}&uid=%s&token=%s";
        grantHelp = config.url("deviceVerifyDesc")
    }

    fun getRegisterUrl(): String {
        return webRegister + "lang=${SDKInfo.getCallerInfo().language}"
    }

    fun getForgetUrl(): String {
        return webForgetPwd + "lang=${SDKInfo.getCallerInfo().language}"
    }

    fun getUserCenterUrl(uid: String?, token: String?, bindPlat: String?): String {
        // A null uid, token or bindPlat is formatted as the text "null".
        return String.format(webUserCenter, uid, token, SdkConfig.getInstance().lang, bindPlat, SdkConfig.getInstance().gameConfig.gameKey)
    }

    fun getTwitterUrl(): String {
        return webTwitterLogin
    }

    fun getVietnamRealNameUrl(): String {
        val accountEntity = SdkConfig.getInstance().currentAccountEntity
        // With no current account the uid slot is filled with an empty string, and no exception is
        // thrown.
        val uid = if (accountEntity == null) {
            ""
        } else {
            accountEntity.uid
        }
        return String.format(vietnamRealName, SdkConfig.getInstance().lang, uid)
    }

    fun getKoreaRealNameUrl(uid: String?, token: String?, needGuardian: Boolean): String {
        // needGuardian is appended after formatting. For lang "en", uid "42" and token "t", the
        // URL ends "lang=en&uid=42&token=t&needGuardian=true".
        return (String.format(
            koreaRealName, SdkConfig.getInstance().lang, uid, token
        ) + (if (needGuardian) "&needGuardian=true" else ""))
    }

    fun getPayLimitUrl(uid: String?, token: String?, lang: String?): String {
        return String.format(payLimit, uid, token, lang)
    }

    fun getGrantHelpUrl(): String {
        // String.format ignores extra arguments, so the language query appears only if the
        // template holds a %s. The default template has none.
        return String.format(grantHelp, "lang=${SDKInfo.getCallerInfo().language}&type=sdk")
    }
}
