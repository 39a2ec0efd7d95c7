/*
 * Gson wrapper for the agreements list; both the list and its items may be null.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.SerializedName

class MarketingAgreementInfoEntity {
    @SerializedName("agreements")
    var marketingAgreementEntities: List<MarketingAgreementEntity?>? = null
}
