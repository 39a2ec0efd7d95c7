/*
 * Holds the string keys used to build key-value payloads, grouped by area: identity fields shared
 * by all payloads, fields of a data report and fields of a payment. Being compile-time constants,
 * every caller spells each key the same way.
 */
package com.dalvivex.sdk.platform.constants

object Kibana {

    object Common {
        const val Key_Game = "game"
        const val Key_Region = "region"
        const val Key_Uid = "uid"
    }

    /**
     * Keys for one report entry. An outcome is carried by result, code and message, and context by
     * scene and params.
     */
    object DataReport {
        const val Key_Aid = "aid"
        const val Key_Id = "id"
        const val Key_Result = "result"
        const val Key_Code = "code"
        const val Key_Message = "message"
        const val Key_Address = "address"
        const val Key_Stack = "stack"
        const val Key_Mdk_Version = "mdk_version"
        const val Key_Scene = "scene"
        const val Key_Params = "params"
    }

    /**
     * Payment fields. Key_OrderId and Key_Txid are separate keys, so one payload can carry both.
     */
    object Pay {
        const val Key_NotifyUrl = "notifyUrl"
        const val Key_ProductType = "productType"
        const val Key_PriceTier = "priceTier"
        const val Key_ProductName = "productName"
        const val Key_ProductId = "productId"
        const val Key_ProductDesc = "productDesc"
        const val Key_OrderId = "orderId"
        const val Key_Txid = "txid"
        const val Key_Currency = "currency"
        const val Key_Amount = "amount"
        const val Key_Expend = "expend"
    }
}
