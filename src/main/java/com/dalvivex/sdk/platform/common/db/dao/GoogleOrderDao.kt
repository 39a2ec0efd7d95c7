package com.dalvivex.sdk.platform.common.db.dao

import com.dalvivex.sdk.platform.entity.GoogleOrder

/** The store purchases not yet finished (verified and consumed). */
interface GoogleOrderDao {
    fun getAllOrderByProductType(productType: String?): List<GoogleOrder>
    fun saveOrUpdate(order: GoogleOrder)

    /** Stores the order in place of the stored one of the same store order or purchase token. */
    fun replaceOrder(order: GoogleOrder)
    fun deleteOrderByProductId(productId: String?)
    fun deleteOrderByGoodleOrderId(googleOrderNo: String?)
}
