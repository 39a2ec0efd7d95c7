package com.torvinor.module.ua.data

import com.google.gson.annotations.SerializedName

/** One marketing agreement the server asks the user about; reason is NEW_AGREEMENT or AGREEMENT_UPDATE. */
class MarketingAgreementEntity {
    @SerializedName("agreement_id")
    var agreementId: Long = 0

    @SerializedName("agreement_version")
    var agreementVersion: Int = 0

    @SerializedName("reason")
    var reason: String? = null

    @SerializedName("url")
    var url: String? = null
}
