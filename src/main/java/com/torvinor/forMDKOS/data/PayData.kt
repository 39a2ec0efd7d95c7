/*
 * Holds one payment's values in a mutable data class, where amount is required and every string
 * field may be null.
 */
package com.torvinor.forMDKOS.data

data class PayData(
    var amount: Int,
    var gameProductId: String?,
    var productName: String?,
    var productDesc: String?,
    var expand: String?,
    var orderId: String?,
    var currency: String?,
    var foreignSerial: String?,
    var encodeOrder: String?
)
