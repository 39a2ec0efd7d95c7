/*
 * Holds the base links of the four agreement pages and builds a full link from one of them. setEnv
 * replaces all four with values from the configuration for an environment and game business. It
 * takes the overseas key when that configuration is overseas, and the key ending in URL otherwise.
 * getAgreementUrl reads whatever values are current, so calls made before setEnv use the built-in
 * defaults.
 */
package com.torvinor.module.ua.constants

import com.landaren.combo.config.ConfigCenter

object UADomain {

    var privateAgreement = "https://user.game.example#/about/privacyInGame?"
    var userAgreement = "https://user.game.example#/about/userAgreementInGame?"
    var minorsAgreement = "https://user.game.example#/about/teenagerAgreementInGame?"
    var thirdPrivacy = "https://user.game.example#/about/thirdPrivacyAgreementInGame?"

    fun setEnv(env: Int, gameBiz: String) {
        val userProperties = ConfigCenter.loadConfig(env, gameBiz)
        privateAgreement =
            if (userProperties.isOversea) userProperties.url("privacyPolicy") else userProperties.url(
                "privacyPolicyURL"
            )
        userAgreement =
            if (userProperties.isOversea) userProperties.url("userAgreement") else userProperties.url(
                "userAgreementURL"
            )
        minorsAgreement =
            if (userProperties.isOversea) userProperties.url("minorsPolicy") else userProperties.url(
                "minorsPolicyURL"
            )

        thirdPrivacy =
            if (userProperties.isOversea) userProperties.url("thirdPrivacy") else userProperties.url(
                "thirdPrivacyURL"
            )
    }

    fun getAgreementUrl(
        type: Int,
        appId: String,
        language: String,
        channelId: String,
        biz: String
    ): String {
        // Types 1, 2, 4 and 5 each pick their own page, and 3 or any other value falls back to the
        // user agreement. The query template is appended directly, so a base must already end
        // where a query can start, as the defaults do with '?'. Because the result goes through
        // String.format, a '%' in a base would be read as a format specifier.
        val url = when (type) {
            1 -> userAgreement
            2 -> privateAgreement
            4 -> minorsAgreement
            5 -> thirdPrivacy
            else -> userAgreement
        } + "app_id=%s&lang=%s&channel_id=%s&biz=%s"

        return String.format(url, appId, language, channelId, biz)
    }


}
