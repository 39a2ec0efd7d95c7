/*
 * Reads load the whole table, decrypt each row and skip any that fail, with no ordering.
 * saveOrUpdate copies the order's fields into a new object, encrypts and stores that, then gives
 * the caller the row id. replaceOrder first looks for a stored order that
 * GoogleOrderUtils.equalGoogleOrder counts as the same and takes its id, so the save overwrites
 * that row. Deletes match on the decrypted fields.
 */
package com.dalvivex.sdk.platform.common.db.daoImpl

import android.text.TextUtils
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.common.db.dao.GoogleOrderDao
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.landaRen.support.utils.LogUtils

/** The unfinished store purchases in the SDK's database (secret fields encrypted). */
class GoogleOrderDaoImpl : BaseDao(), GoogleOrderDao {

    @Synchronized
    private fun all(): List<GoogleOrder> {
        val db = mDBUtils ?: return emptyList()
        if (!db.tableIsExist(GoogleOrder::class.java)) return emptyList()
        return db.findAll(GoogleOrder::class.java).orEmpty().mapNotNull {
            try {
                (it as GoogleOrder).decrypt()
            } catch (e: Exception) {
                LogUtils.w(e)
                null
            }
        }
    }

    /**
     * TextUtils.equals counts two nulls as equal, so a null type finds the orders stored without
     * one.
     */
    override fun getAllOrderByProductType(productType: String?): List<GoogleOrder> =
        all().filter { TextUtils.equals(it.productType, productType) }

    @Synchronized
    override fun saveOrUpdate(order: GoogleOrder) {
        val db = mDBUtils ?: return
        // A new object is encrypted so the caller's order keeps its readable fields.
        val row = GoogleOrder().also {
            it.id = order.id; it.orderNo = order.orderNo; it.productType = order.productType; it.productId = order.productId
            it.googleOrderNo = order.googleOrderNo; it.purchaseToken = order.purchaseToken; it.originJson = order.originJson
            it.signature = order.signature
        }.encrypt()
        db.saveOrUpdate(row)
        order.id = row.id
    }

    @Synchronized
    override fun replaceOrder(order: GoogleOrder) {
        // With no stored match the order keeps its own id, so the save adds a row unless that id
        // is already set.
        all().firstOrNull { GoogleOrderUtils.equalGoogleOrder(it, order) }?.let { order.id = it.id }
        saveOrUpdate(order)
    }

    override fun deleteOrderByProductId(productId: String?) = delete { TextUtils.equals(it.productId, productId) }

    override fun deleteOrderByGoodleOrderId(googleOrderNo: String?) = delete { TextUtils.equals(it.googleOrderNo, googleOrderNo) }

    @Synchronized
    private fun delete(match: (GoogleOrder) -> Boolean) {
        val db = mDBUtils ?: return
        all().filter(match).forEach { db.delete(it) }
    }
}
