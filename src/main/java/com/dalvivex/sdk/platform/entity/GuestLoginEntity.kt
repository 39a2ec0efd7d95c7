/*
 * Maps a guest login answer, whose id may come as uid or as guest_id, to a new stored guest
 * account.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** A guest login answer. */
class GuestLoginEntity {
    @SerializedName(value = "uid", alternate = ["guest_id"]) var uid: String? = null
    @SerializedName("token") var token: String? = null
    @SerializedName("country") var country: String? = null

    /** The stored guest account. */
    fun obtainGuest(): AccountEntity = AccountEntity().also {
        it.uid = uid
        it.token = token
        it.country = country
        // Only uid, token and country are carried over; the other account fields keep
        // AccountEntity's defaults.
        it.type = AccountEntity.TYPE_GUEST
    }
}
