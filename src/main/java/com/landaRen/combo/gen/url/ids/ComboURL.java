/*
 * Defines string constants used as lookup keys for request and page addresses. Every constant
 * except securityTest and securityTest2 holds exactly its own field name, letter for letter and
 * with the same case. Those two hold security_test and security_test2. The class has no methods or
 * state, and each field is a compile-time constant, so referring classes take in the value itself
 * when they are compiled.
 */
package com.landaren.combo.gen.url.ids;

/**
 * 请求配置的URL数据
 */
public class ComboURL {

    /**
     * loginUrl ends in lower-case Url while userCenterURL ends in URL. Each value keeps its own
     * spelling, and strings compare case-sensitively, so loginURL would not equal this value.
     */
    public static final String loginUrl = "loginUrl";

    /**
     * userCenterURL and userCenter further down are separate keys with separate values. The same
     * holds for the privacy, minors, third-party and user agreement pairs.
     */
    public static final String userCenterURL = "userCenterURL";

    public static final String userAgreementURL = "userAgreementURL";

    public static final String thirdPrivacyURL = "thirdPrivacyURL";

    public static final String minorsPolicyURL = "minorsPolicyURL";

    public static final String privacyPolicyURL = "privacyPolicyURL";

    public static final String realNameURL = "realNameURL";

    public static final String verifyEmailURL = "verifyEmailURL";

    public static final String mmtURL = "mmtURL";

    public static final String payPlatQRCodeURL = "payPlatQRCodeURL";

    public static final String payPlatH5URL = "payPlatH5URL";

    /**
     * Like loginUrl, trackingUrl and abtestUrl end in lower-case Url, and their values keep that
     * case.
     */
    public static final String trackingUrl = "trackingUrl";

    public static final String abtestUrl = "abtestUrl";

    public static final String userCenter = "userCenter";

    public static final String privacyPolicy = "privacyPolicy";

    public static final String minorsPolicy = "minorsPolicy";

    public static final String thirdPrivacy = "thirdPrivacy";

    public static final String userAgreement = "userAgreement";

    public static final String deviceVerifyDesc = "deviceVerifyDesc";

    public static final String otherVerifyURLPC = "otherVerifyURLPC";

    public static final String realNameHelp = "realNameHelp";

    public static final String bindRealPerson = "bindRealPerson";

    public static final String verifyRealPerson = "verifyRealPerson";

    /**
     * listPriceTierSteam, listPriceTier and listPriceTierV2 are three different strings, because a
     * suffix in a field name is part of its value.
     */
    public static final String listPriceTierSteam = "listPriceTierSteam";

    public static final String bindThirdParty = "bindThirdParty";

    public static final String forgetPassword = "forgetPassword";

    /**
     * The Foreign suffix here and on mailRegisterForeign likewise makes a key distinct from the
     * one without it.
     */
    public static final String forgetPasswordForeign = "forgetPasswordForeign";

    public static final String otherDevicesList = "otherDevicesList";

    public static final String getAgreementInfos = "getAgreementInfos";

    public static final String operateAgreement = "operateAgreement";

    public static final String beforeVerify = "beforeVerify";

    public static final String modifyRealname = "modifyRealname";

    public static final String modifyRealNameOtherVerify = "modifyRealNameOtherVerify";

    public static final String confirmRealPerson = "confirmRealPerson";

    public static final String reactivateAccount = "reactivateAccount";

    public static final String deductSteam = "deductSteam";

    public static final String payCheckOrder = "payCheckOrder";

    public static final String bind = "bind";

    public static final String bindEmail = "bindEmail";

    public static final String mobileCaptcha = "mobileCaptcha";

    public static final String verifyMobileCaptcha = "verifyMobileCaptcha";

    public static final String bindMobile = "bindMobile";

    public static final String bindReceipt = "bindReceipt";

    public static final String loginCaptcha = "loginCaptcha";

    public static final String mailCaptcha = "mailCaptcha";

    public static final String verifyEmailCaptcha = "verifyEmailCaptcha";

    public static final String unBindThirdParty = "unBindThirdParty";

    public static final String loginMobile = "loginMobile";

    public static final String listPriceTier = "listPriceTier";

    public static final String listPriceTierV2 = "listPriceTierV2";

    public static final String guestLogin = "guestLogin";

    /**
     * guestLoginV2, listPriceTierV2, checkV2, tokenV2 and listPayPlatV2 keep V2 in their values.
     * Moving a caller from guestLogin to guestLoginV2 therefore hands it a different string.
     */
    public static final String guestLoginV2 = "guestLoginV2";

    public static final String guestDelete = "guestDelete";

    public static final String registByEmail = "registByEmail";

    public static final String mailRegister = "mailRegister";

    public static final String mobileRegister = "mobileRegister";

    public static final String pushSetAlias = "pushSetAlias";

    public static final String pushDelAlias = "pushDelAlias";

    public static final String verifyReceipt = "verifyReceipt";

    public static final String firstPayment = "firstPayment";

    public static final String checkV2 = "checkV2";

    public static final String detectPay = "detectPay";

    public static final String detectCheckPS = "detectCheckPS";

    public static final String timeNow = "timeNow";

    public static final String bindPhonePS = "bindPhonePS";

    public static final String getExtList = "getExtList";

    public static final String createOrder = "createOrder";

    public static final String comboConfig = "comboConfig";

    public static final String comboProtocol = "comboProtocol";

    public static final String checkAccount = "checkAccount";

    public static final String help = "help";

    public static final String realPersonUserAgreement = "realPersonUserAgreement";

    public static final String antiAddiction = "antiAddiction";

    public static final String realPersonHelp = "realPersonHelp";

    public static final String bindRealName = "bindRealName";

    public static final String realPersonRule = "realPersonRule";

    public static final String realPersonPrivacy = "realPersonPrivacy";

    public static final String koreaRealName = "koreaRealName";

    public static final String mdkUserAgreement = "mdkUserAgreement";

    public static final String mdkPrivacy = "mdkPrivacy";

    public static final String realPersonServiceAgreement = "realPersonServiceAgreement";

    public static final String jpPayAgeLimit = "jpPayAgeLimit";

    /**
     * jpPayAgeLimitPC and avaliablePayWaysPC each sit beside a key without the PC suffix, and the
     * two in each pair never compare equal.
     */
    public static final String jpPayAgeLimitPC = "jpPayAgeLimitPC";

    /**
     * The value repeats the field name's spelling exactly, so any code or data holding this key
     * must write avaliablePayWays as it stands.
     */
    public static final String avaliablePayWays = "avaliablePayWays";

    public static final String avaliablePayWaysPC = "avaliablePayWaysPC";

    public static final String serviceWorkerAndroid = "serviceWorkerAndroid";

    public static final String adyenDirectPayUrl = "adyenDirectPayUrl";

    public static final String channelCashierVerify = "channelCashierVerify";

    public static final String comboPing = "comboPing";

    public static final String kibanaDataReport = "kibanaDataReport";

    public static final String oldLogUpload = "oldLogUpload";

    public static final String ticketByToken = "ticketByToken";

    public static final String loginByAuthTicket = "loginByAuthTicket";

    public static final String loginByThirdparty = "loginByThirdparty";

    public static final String createMmt = "createMmt";

    public static final String checkMmt = "checkMmt";

    public static final String mailRegisterForeign = "mailRegisterForeign";

    public static final String twitterLogin = "twitterLogin";

    public static final String preGrantByGame = "preGrantByGame";

    public static final String preGrantByTicket = "preGrantByTicket";

    public static final String grant = "grant";

    public static final String otherDeviceAck = "otherDeviceAck";

    public static final String bindMobileURL = "bindMobileURL";

    public static final String bindEmailURL = "bindEmailURL";

    /**
     * comboCreateOrder and createOrder, like comboConfigCenter and comboConfig, are separate keys.
     * A shared word in two names does not link their values.
     */
    public static final String comboCreateOrder = "comboCreateOrder";

    public static final String checkPayPS = "checkPayPS";

    public static final String comboLogin = "comboLogin";

    public static final String comboConfigCenter = "comboConfigCenter";

    /**
     * This field and securityTest2 are the only ones whose value differs from the field name:
     * camelCase in Java, snake_case in the string. A text search for securityTest will not find
     * places that spell the key as security_test.
     */
    public static final String securityTest = "security_test";

    public static final String securityTest2 = "security_test2";

    public static final String listPayPlatV2 = "listPayPlatV2";

    public static final String googleDetectPay = "googleDetectPay";

    public static final String loadConfig = "loadConfig";

    public static final String ipRegionLangVersion = "ipRegionLangVersion";

    public static final String ipRegionLangDownload = "ipRegionLangDownload";

    public static final String consumePopImage = "consumePopImage";

    public static final String checkPopNotice = "checkPopNotice";

    public static final String emailCaptchaByActionTicket = "emailCaptchaByActionTicket";

    public static final String getFp = "getFp";

    public static final String tokenVerify = "tokenVerify";

    public static final String tokenV2 = "tokenV2";

    public static final String getCurrencyAndCountryByIP = "getCurrencyAndCountryByIP";

    public static final String googleOAuthHelp = "googleOAuthHelp";

    public static final String googleOAuthInfo = "googleOAuthInfo";

    public static final String googleOAuthResult = "googleOAuthResult";

    public static final String googleOAuthCallback = "googleOAuthCallback";

    public static final String googleQueryGoods = "googleQueryGoods";

    public static final String checkPopImages = "checkPopImages";

    public static final String getFont = "getFont";

    public static final String getRedPoint = "getRedPoint";

    public static final String languageVersionAndroid = "languageVersionAndroid";

    public static final String languageDownloadAndroid = "languageDownloadAndroid";

    public static final String confirmQRCode = "confirmQRCode";

    public static final String scanQRCode = "scanQRCode";

    public static final String queryQRCode = "queryQRCode";

    public static final String fetchQRCode = "fetchQRCode";

    public static final String swDefaultUrl = "swDefaultUrl";

    public static final String swConfig = "swConfig";

    /**
     * adyenPayUrl and adyenDirectPayUrl are different strings, just as payPlatQRCodeURL and
     * payPlatH5URL are.
     */
    public static final String adyenPayUrl = "adyenPayUrl";

}
