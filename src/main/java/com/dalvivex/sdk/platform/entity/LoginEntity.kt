/*
 * Holds an account login answer as Gson reads it, copies every field into a new AccountEntity for
 * storage, and prints only uid, name and country.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The account of a login answer, as the account API sends it. */
class LoginEntity {
    @SerializedName("uid") var uid: String? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("email") var email: String? = null
    @SerializedName("mobile") var mobile: String? = null
    /**
     * Kept as the string the API sends; nothing here turns it into a boolean.
     */
    @SerializedName("is_email_verify") var emailVerify: String? = null
    @SerializedName("realname") var realName: String? = null
    @SerializedName("identity_card") var identityCard: String? = null
    @SerializedName("token") var token: String? = null
    @SerializedName("facebook_name") var facebookName: String? = null
    @SerializedName("google_name") var googleName: String? = null
    @SerializedName("twitter_name") var twitterName: String? = null
    @SerializedName("country") var country: String? = null
    @SerializedName("area_code") var areaCode: String? = null
    /**
     * When the answer has no ticket, the field stays null and toAccount copies null.
     */
    @SerializedName("reactivate_ticket") var reactivateTicket: String? = null
    @SerializedName("device_grant_ticket") var deviceGrantTicket: String? = null

    /** The stored form of this account; the caller sets its type and login name. */
    fun toAccount(): AccountEntity = AccountEntity().also {
        it.uid = uid
        it.name = name
        it.email = email
        it.mobile = mobile
        it.emailVerify = emailVerify
        it.realName = realName
        it.identityCard = identityCard
        it.token = token
        it.facebookName = facebookName
        it.googleName = googleName
        it.twitterName = twitterName
        it.country = country
        it.areaCode = areaCode
        it.reactivateTicket = reactivateTicket
        it.deviceGrantTicket = deviceGrantTicket
    }

    /**
     * Email, mobile, identity card, token and tickets are left out, so a logged answer does not
     * show them.
     */
    override fun toString() = "LoginEntity(uid=$uid, name=$name, country=$country)"
}
