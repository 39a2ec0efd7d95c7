/*
 * Holds the server's answers mapped by Gson: each field's JSON key comes from its SerializedName,
 * and a field the answer lacks keeps the default shown. LoginVerifyEntity and InitEntity convert
 * to the session types UserData and InitData.
 */
package com.torvinor.module.platform

import com.google.gson.annotations.SerializedName
import com.torvinor.module.platform.data.InitData
import com.torvinor.module.platform.data.UserData

/** The answers of the combo server's APIs (login verify, init config, orders, price tiers). */
class PlatformApiServer {

    /** A verified channel login: the combo account the game gets. */
    class LoginVerifyEntity {
        @SerializedName("combo_id") var comboId: String? = null
        @SerializedName("open_id") var openId: String? = null
        @SerializedName("combo_token") var comboToken: String? = null
        @SerializedName("data") var data: String? = null
        @SerializedName("heartbeat") var heartbeat: Boolean = false
        @SerializedName("account_type") var accountType: Int = 0

        /**
         * Copies the login into a new UserData, with combo_token becoming token; guest, newAccount
         * and channelToken keep their UserData defaults.
         */
        fun toUserData(): UserData = UserData().also {
            it.comboId = comboId
            it.openId = openId
            it.token = comboToken
            it.heartBeat = heartbeat
            it.accountType = accountType
            it.data = data
        }
    }

    /** The combo init config. */
    class InitEntity {
        @SerializedName("protocol") var protocol: Boolean = false
        @SerializedName("enable_user_center") var enableUserCenter: Boolean = false
        @SerializedName("announce_url") var announceUrl: String? = null
        @SerializedName("enable_announce_pic_popup") var isEnableAnnouncePicPopup: Boolean = false
        @SerializedName("push_alias_type") var pushAliasType: Int = 0

        /**
         * Only protocol and enableUserCenter reach InitData; the announce url, picture popup flag
         * and push alias type stay on this entity.
         */
        fun toInitData() = InitData(protocol, enableUserCenter)
    }

    /** A combo order made for a channel payment. */
    class CreateOrderEntity {
        @SerializedName("order_no") var orderNo: String? = null
        @SerializedName("amount") var amount: String = "0"
        @SerializedName("foreign_serial") var foreignSerial: String? = null
        @SerializedName("encode_order") var encodeOrder: String? = null
    }

    /** The prices of the price tiers in a currency. */
    class PriceTierListEntity {
        /**
         * A list item may be null, and so may a tier's whole price list.
         */
        @SerializedName("tiers") var tiers: List<Tier?> = emptyList()
    }

    class Tier {
        @SerializedName("tier_id") var tierId: String? = null
        /**
         * tPrice is private and read through gettPrice, which returns null when the answer had no
         * t_price.
         */
        @SerializedName("t_price") private var tPrice: List<TPrice?>? = null

        fun gettPrice(): List<TPrice?>? = tPrice
    }

    class TPrice {
        @SerializedName("price") var price: String = ""
        @SerializedName("symbol") var symbol: String? = null
        @SerializedName("country") var country: String? = null
        @SerializedName("currency") var currency: String? = null
    }
}
