/*
 * Stand-in for the Play billing library's client (an AAR-only library). It talks to PlayStoreStandIn,
 * a local store that knows a catalogue and the purchases made; a purchase is never paid unless
 * test code has set PlayStoreStandIn.paid. Like the library, it answers its listeners later on the
 * main thread (the connection is made at once).
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        fun enablePendingPurchases(): Builder = this
        /**
         * Builds even with no listener or without enablePendingPurchases; the library's build
         * throws IllegalArgumentException in both cases.
         */
        fun build(): BillingClient = BillingClient(listener)
    }

    private val main = Handler(Looper.getMainLooper())

    @Volatile
    var connectionState = ConnectionState.DISCONNECTED
        private set

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    /**
     * Answers OK even for a client closed by endConnection; the library answers a closed client
     * with SERVICE_DISCONNECTED and asks for a new instance.
     */
    fun startConnection(listener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTED
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = params.skus.mapNotNull { PlayStoreStandIn.product(it, params.type) }
        main.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK, ""), found.toMutableList()) }
    }

    /**
     * The activity is unused and no purchase screen opens, whereas the library shows Play's
     * purchase dialog over it.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        if (PlayStoreStandIn.product(sku, params.skuDetails.type) == null) {
            return BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product $sku")
        }
        val result = PlayStoreStandIn.buy(params)
        val purchase = result.second
        main.post { listener?.onPurchasesUpdated(result.first, purchase?.let { mutableListOf(it) }) }
        return BillingResult(BillingResponseCode.OK, "")
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val owned = PlayStoreStandIn.owned(skuType).toMutableList()
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), owned) }
    }

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        val records = PlayStoreStandIn.history(skuType).map { PurchaseHistoryRecord(it.originalJson, it.signature) }
        main.post { listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK, ""), records.toMutableList()) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val code = if (PlayStoreStandIn.consume(params.purchaseToken)) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(BillingResult(code, if (code == BillingResponseCode.OK) "" else "item not owned"), params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val code = if (PlayStoreStandIn.acknowledge(params.purchaseToken)) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(code, if (code == BillingResponseCode.OK) "" else "item not owned")) }
    }

    /** The store has no message to show: answers OK and reports that nothing needed the user. */
    fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult {
        main.post { listener.onInAppMessageResponse(InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)) }
        return BillingResult(BillingResponseCode.OK, "")
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>)
}

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?)
}

interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

interface InAppMessageResponseListener {
    fun onInAppMessageResponse(result: InAppMessageResult)
}
