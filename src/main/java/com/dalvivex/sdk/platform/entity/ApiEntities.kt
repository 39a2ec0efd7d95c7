package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** A ticket that authorizes one account action (bind, verify...). */
class TicketEntity {
    @SerializedName("ticket") var ticket: String? = null
}

/** The ticket of a device grant started by a captcha sent to the account. */
class PreGrantTicketEntity {
    @SerializedName("ticket") var ticket: String? = null
}

/** A granted device: the account's new game token. */
class GrantEntity {
    @SerializedName("game_token") var gameToken: String? = null
}

/** The store transactions the order API verified. */
class PayVerifyEntity {
    @SerializedName("txids") var txids: List<String> = emptyList()

    override fun toString() = "PayVerifyEntity(txids=$txids)"
}

/** A reissued order: the store transaction and the order it became. */
class FirstPaymentEntity {
    @SerializedName("txid") var txid: String? = null
    @SerializedName("order_no") var orderNo: String? = null

    override fun toString() = "FirstPaymentEntity(txid=$txid, orderNo=$orderNo)"
}

/** A product as the store describes it, for the game. */
class ProductInfoEntity {
    var price: Long = 0
    var currencyCode: String? = null
    var countryCode: String? = null
    var localizedDescription: String? = null
    var localizedTitle: String? = null
    var productIdentifier: String? = null
    var currencySymbol: String? = null
    var rawPrice: String? = null
}

/** A product's store price, for the game's product list. */
class ProductPriceEntity {
    var price: String? = null
    var productId: String? = null
    var rawPrice: String? = null
    var currencyCode: String? = null
    var countryCode: String? = null
    var localizedDescription: String? = null
    var localizedTitle: String? = null
    var currencySymbol: String? = null

    fun toMap(): Map<String, Any> = linkedMapOf<String, Any?>(
        "price" to price, "productId" to productId, "rawPrice" to rawPrice, "currencyCode" to currencyCode,
        "countryCode" to countryCode, "localizedDescription" to localizedDescription, "localizedTitle" to localizedTitle
    ).filterValues { it != null }.mapValues { it.value!! }
}
