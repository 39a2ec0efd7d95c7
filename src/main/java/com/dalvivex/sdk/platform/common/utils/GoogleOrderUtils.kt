/*
 * Builds GoogleOrder records from a created SDK order, a Google Play purchase or a
 * purchase-history record. It merges two records of the same purchase and checks whether a record
 * holds enough fields to acknowledge, verify or reissue it. A typical flow starts a GoogleOrder
 * from CreateOrderEntity and later builds another from the billing Purchase. equalGoogleOrder
 * matches the two, and acquire combines them by filling the first record in place. It also derives
 * the payload string, the price and the currency symbol from SkuDetails.
 */
package com.dalvivex.sdk.platform.common.utils

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.landaRen.support.utils.StringUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder

/**
 * google 订单辅助
 */
class GoogleOrderUtils {
    companion object {

        /**
         * Carries only the SDK-side order number, product type and product id; token, signature,
         * JSON and Google order number stay unset until merged from a purchase.
         */
        fun input(orderEntity: CreateOrderEntity): GoogleOrder {
            return GoogleOrder().also { order ->
                order.orderNo = orderEntity.orderNo
                order.productType = orderEntity.productType
                order.productId = orderEntity.productId
            }
        }

        /**
         * History records carry no Google order id, so googleOrderNo stays unset; only the first
         * sku is kept, and productType is fixed to "1".
         */
        fun input(record: PurchaseHistoryRecord): GoogleOrder {
            return GoogleOrder().also { order ->
                if (record.skus.isNotEmpty()) {
                    order.productId = record.skus[0]
                }
                order.originJson = record.originalJson
                order.purchaseToken = record.purchaseToken
                order.signature = record.signature
                order.productType = "1"
            }
        }

        /**
         * Same mapping as the history variant plus the Google order id; if skus is empty,
         * productId stays unset.
         */
        fun input(purchase: Purchase): GoogleOrder {
            return GoogleOrder().also { order ->
                if (purchase.skus.isNotEmpty()) {
                    order.productId = purchase.skus[0]
                }
                order.googleOrderNo = purchase.orderId
                order.purchaseToken = purchase.purchaseToken
                order.originJson = purchase.originalJson
                order.signature = purchase.signature
                order.productType = "1"
            }
        }

        /**
         * Matches on either the Google order number or the purchase token; TextUtils.equals treats
         * two nulls as equal, so two records that both lack a Google order number match.
         */
        fun equalGoogleOrder(orderA: GoogleOrder, orderB: GoogleOrder): Boolean {
            return TextUtils.equals(orderA.googleOrderNo, orderB.googleOrderNo) || TextUtils.equals(orderA.purchaseToken, orderB.purchaseToken)
        }

        /**
         * Fills order in place from acquiredOrder: fields already non-empty in order are kept, and
         * empty ones take the acquired value.
         */
        fun acquireGoogleApart(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            // productId is assigned only when the merged value is non-null, so an existing empty
            // string is not replaced by null.
            checkValid(order.productId, acquiredOrder.productId)?.let { order.productId = it }
            order.purchaseToken = checkValid(order.purchaseToken, acquiredOrder.purchaseToken)
            // JSON and signature are replaced as a pair, and only when the acquired record has
            // both; unlike the other fields, this overwrites values order already holds.
            if (!TextUtils.isEmpty(acquiredOrder.originJson) && !TextUtils.isEmpty(acquiredOrder.signature)) {
                order.originJson = acquiredOrder.originJson
                order.signature = acquiredOrder.signature
            }
            order.googleOrderNo = checkValid(order.googleOrderNo, acquiredOrder.googleOrderNo)
            order.orderNo = checkValid(order.orderNo, acquiredOrder.orderNo)
        }

        private fun acquireMDKApart(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            if (TextUtils.isEmpty(order.orderNo)) {
                order.orderNo = acquiredOrder.orderNo
            }
            // When reached through acquire, orderNo was already filled by acquireGoogleApart;
            // productType is filled only if empty.
            order.productType = checkValid(order.productType, acquiredOrder.productType)
        }

        /**
         * Example: checkValid("", "B") gives "B", checkValid("A", "B") gives "A", and
         * checkValid(null, null) gives null.
         */
        private fun checkValid(oldValue: String?, newValue: String?): String? {
            return if (TextUtils.isEmpty(oldValue)) newValue else oldValue
        }

        private fun acquireIdColumnValue(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            // Zero counts as no id: a non-zero id from acquiredOrder replaces order's id, while
            // zero leaves it untouched.
            if (acquiredOrder.id != 0) {
                order.id = acquiredOrder.id
            }
        }

        /**
         * Merges the Google fields, then the SDK order fields, then the id; only order is
         * modified, acquiredOrder is left as it was.
         */
        fun acquire(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            acquireGoogleApart(order, acquiredOrder)
            acquireMDKApart(order, acquiredOrder)
            acquireIdColumnValue(order, acquiredOrder)
        }

        fun isEnoughToAck(order: GoogleOrder): Boolean {
            // Acknowledging needs only the purchase token and the product type.
            return !StringUtils.isEmpty(order.purchaseToken, order.productType)
        }

        fun isEnoughToVerify(order: GoogleOrder): Boolean {
            // Verification also needs the paying account's uid and token; a null account makes the
            // result false before any field is checked.
            val account = AccountUtils.getAccountInfo4Pay()
            return account != null && !StringUtils.isEmpty(order.orderNo, order.originJson, order.signature, account.uid, account.token)
        }

        fun isEnoughToReissue(order: GoogleOrder): Boolean {
            val account = AccountUtils.getAccountInfo4Pay()
            // Reissue needs the game's region and role id from SdkConfig plus the account, but no
            // purchase token or signature.
            return !StringUtils.isEmpty(SdkConfig.getInstance().gameConfig.region, SdkConfig.getInstance().gameConfig.roleId) &&
                   account != null && !StringUtils.isEmpty(order.productType, order.productId, account.uid, account.token)
        }

        fun checkProductTypeValid(productId: String): Boolean {
            // Accepts only the exact strings "0", "1" and "2"; the purchase-based builders above
            // set "1".
            return "0" == productId || "1" == productId || "2" == productId
        }

        /**
         * Example: orderNo "A1" yields {"order_no":"A1"}; the value is inserted as-is through the
         * string template.
         */
        fun generatePayload(order: GoogleOrder): String {
            //{"order_no":""}
            return """{"order_no":"${order.orderNo}"}"""
        }

        /**
         * 获取真实价格，不带币种简称
         */
        fun getRealAmount(skuDetails: SkuDetails): Long {
            // priceAmountMicros holds one million units per currency unit, so dividing by 10000
            // gives hundredths: 4,990,000 micros (4.99) becomes 499.
            return skuDetails.priceAmountMicros / 10000L
        }

        /**
         * 获取币种标识， ¥ 或 $
         */
        fun getCurrencySymbol(skuDetails: SkuDetails): String {
            // Removes digits, then word characters (letters, digits, underscore), then commas and
            // dots, leaving symbols and spaces: "$1,234.56" becomes "$".
            return skuDetails.price.replace(Regex("\\d"), "")
                .replace(Regex("\\w"), "")
                .replace(",", "")
                .replace(".", "")
        }
    }
}
