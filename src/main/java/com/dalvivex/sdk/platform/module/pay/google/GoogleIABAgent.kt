/*
 * Wraps a single BillingClient behind one shared agent that every billing request goes through.
 * Each public method hands a lambda to serviceCheck, which creates the client on first use and
 * then passes the lambda to GoogleStartConnect.connect together with the client. The lambda
 * forwards that client to a helper object from the base package, which performs the actual billing
 * call. Purchase updates reach launchBillingFlow, because init registers it as the client's
 * listener.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleAcknowledge
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleLaunchBillingFlow
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQueryPurchase
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQueryPurchaseHistory
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleShowInAppMessage
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleStartConnect

/**
 * The constructor is private, so the only instance is the one built by GoogleIABAgentHolder and
 * exposed as INSTANCE.
 */
class GoogleIABAgent private constructor() {
    private var billingClient: BillingClient? = null
    /**
     * Exposed publicly and registered in init as the purchase listener, so purchase results arrive
     * here rather than at the agent.
     */
    val launchBillingFlow: GoogleLaunchBillingFlow = GoogleLaunchBillingFlow()
    private val googleServiceConnect: GoogleStartConnect = GoogleStartConnect()

    private fun init(): Boolean {
        LogUtils.d("billingClient ON_CREATE")
        billingClient = BillingClient.newBuilder(ComboApplication.getContext())
                .setListener(launchBillingFlow)
                .enablePendingPurchases()
                .build()
        // The first connect call passes no callback; serviceCheck then calls connect again with
        // the caller's callback.
        googleServiceConnect.connect(billingClient!!)
        return true
    }


    fun launchGoogleIAB(activity: Activity, skuDetails: SkuDetails) {
        this.serviceCheck { launchBillingFlow.launchGoogleIAB(activity, it, skuDetails) }
    }

    fun queryPurchasesOffline(googleQueryPurchase: GoogleQueryPurchase) {
        this.serviceCheck { googleQueryPurchase.queryPurchases(it) }
    }

    fun queryPurchasesOnline(googleQueryPurchaseHistory: GoogleQueryPurchaseHistory) {
        this.serviceCheck { googleQueryPurchaseHistory.queryPurchasesOnline(it) }
    }

    fun querySkuDetails(querySkuDetails: GoogleQuerySkuDetail) {
        this.serviceCheck { querySkuDetails.querySkuDetails(it) }
    }

    fun ackConsume(googleAcknowledge: GoogleAcknowledge) {
        serviceCheck { googleAcknowledge.ackConsume(it) }
    }

    fun showInAppMessages(activity: Activity, inAppMessages: GoogleShowInAppMessage) {
        serviceCheck { inAppMessages.showInAppMessages(activity, it) }
    }

    fun destroy() {
        // endConnection is called only while the client reports isReady.
        this.billingClient?.takeIf { it.isReady }?.endConnection()
    }

    /**
     * Does nothing if billingClientCheck returns false; init always returns true, so the callback
     * is always handed to connect.
     */
    private fun serviceCheck(connectedCallback: (billingClient: BillingClient) -> Unit) {
        if (this.billingClientCheck()) {
            this.billingClient?.let { this.googleServiceConnect.connect(it, connectedCallback) }
        }
    }

    // Lazily creates and connects the billing client on first use
    private fun billingClientCheck(): Boolean {
        return if (this.billingClient == null) this.init() else true
    }

    companion object {
        val INSTANCE: GoogleIABAgent = GoogleIABAgentHolder.holder
    }

    /**
     * The holder is created on first access, so INSTANCE refers to one agent.
     */
    object GoogleIABAgentHolder {
        val holder: GoogleIABAgent = GoogleIABAgent()
    }
}
