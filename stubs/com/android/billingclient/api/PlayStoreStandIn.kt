/*
 * Stand-in for the Play store behind the billing library: a catalogue of in-app products with
 * prices, and the purchases made on this device. The user never pays: launching a purchase answers
 * USER_CANCELED ("unpaid") unless test code sets `paid`. The stand-in server asks it whether a
 * receipt is genuine, as a real backend would ask the store.
 */
package com.android.billingclient.api

import org.json.JSONObject
import java.util.UUID

object PlayStoreStandIn {

    /** Set only by tests: when true a launched purchase is paid. */
    @Volatile
    @JvmField
    var paid = false

    private val catalogue = LinkedHashMap<String, SkuDetails>()
    private val purchases = mutableListOf<Purchase>()
    private val consumed = mutableSetOf<String>()
    private val acknowledged = mutableSetOf<String>()
    private var orders = 0

    init {
        addProduct("gem_60", "60 Gems", 990_000L, "USD", "$0.99")
        addProduct("gem_300", "300 Gems", 4_990_000L, "USD", "$4.99")
        addProduct("gem_980", "980 Gems", 14_990_000L, "USD", "$14.99")
        addProduct("monthly_card", "Monthly Card", 4_990_000L, "USD", "$4.99")
    }

    @Synchronized
    fun addProduct(sku: String, title: String, micros: Long, currency: String, price: String) {
        catalogue[sku] = SkuDetails(
            JSONObject().put("productId", sku).put("type", BillingClient.SkuType.INAPP).put("title", title)
                .put("description", title).put("price", price).put("price_amount_micros", micros)
                .put("price_currency_code", currency).toString()
        )
    }

    /** The product of this sku, when the store sells it under the type asked ("" asks any type). */
    @Synchronized
    fun product(sku: String?, type: String): SkuDetails? =
        catalogue[sku]?.takeIf { type.isEmpty() || it.type == type }

    @Synchronized
    internal fun buy(params: BillingFlowParams): Pair<BillingResult, Purchase?> {
        if (!paid) return BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "unpaid") to null
        val sku = params.skuDetails.sku
        if (owned(params.skuDetails.type).any { it.skus.contains(sku) }) {
            return BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned") to null
        }
        orders++
        val json = JSONObject().put("orderId", "GPA.0000-0000-0000-%05d".format(orders)).put("productId", sku)
            .put("type", params.skuDetails.type).put("purchaseToken", UUID.randomUUID().toString())
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
            .put("obfuscatedAccountId", params.obfuscatedAccountId ?: "").toString()
        val purchase = Purchase(json, "standin:" + json.hashCode())
        purchases.add(purchase)
        return BillingResult(BillingClient.BillingResponseCode.OK, "") to purchase
    }

    /** Purchases of this type not consumed yet. */
    @Synchronized
    fun owned(type: String): List<Purchase> =
        purchases.filter { JSONObject(it.originalJson).optString("type") == type && it.purchaseToken !in consumed }

    @Synchronized
    fun history(type: String): List<Purchase> = purchases.filter { JSONObject(it.originalJson).optString("type") == type }

    @Synchronized
    internal fun consume(token: String): Boolean {
        if (purchases.none { it.purchaseToken == token } || token in consumed) return false
        consumed.add(token)
        return true
    }

    @Synchronized
    internal fun acknowledge(token: String): Boolean =
        purchases.any { it.purchaseToken == token } && token !in consumed && acknowledged.add(token).let { true }

    /** Whether this receipt and signature are a purchase the store made. */
    @Synchronized
    fun isGenuine(receipt: String?, signature: String?): Boolean =
        purchases.any { it.originalJson == receipt && it.signature == signature }

    /** Forgets every purchase and sets unpaid again (between tests). */
    @Synchronized
    fun reset() {
        paid = false
        purchases.clear(); consumed.clear(); acknowledged.clear()
    }
}
