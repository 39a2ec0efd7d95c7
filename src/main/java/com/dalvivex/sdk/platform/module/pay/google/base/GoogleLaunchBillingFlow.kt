/*
 * Opens the Google Play purchase screen for one SkuDetails and forwards the purchase result to the
 * caller through a PublishSubject. createSubject must be called first, since it creates the
 * subject that both launchGoogleIAB and onPurchasesUpdated emit to; without it every emission is
 * skipped by the safe calls. When a remote config flag is on, launchGoogleIAB attaches the paying
 * account's uid and the game role id to the flow. The launch result is only logged, and the
 * outcome reaches onPurchasesUpdated, which the client calls as its PurchasesUpdatedListener.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.app.Activity
import android.text.TextUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.utils.AccountUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig

import rx.subjects.PublishSubject

class GoogleLaunchBillingFlow : PurchasesUpdatedListener {

    /**
     * Replaced on every createSubject call; the previous subject is dropped without being
     * completed, so only subscribers of the latest one hear results.
     */
    private var purchases: PublishSubject<MutableList<Purchase>>? = null

    val accountDao = AccountEntityDaoImpl()

    fun createSubject(): PublishSubject<MutableList<Purchase>> {
        purchases = PublishSubject.create()
        return purchases!!
    }

    fun launchGoogleIAB(
            activity: Activity,
            billingClient: BillingClient,
            skuDetails: SkuDetails
    ) {
        val builder = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
        // The ids are attached only when the config has the key and its value is the Boolean true;
        // a string "true" or any other type is ignored.
        if (ConfigCenter.prodConfig().config.containsKey("enable_bind_google_pay_aid_uid")) {
            (ConfigCenter.prodConfig().config["enable_bind_google_pay_aid_uid"])?.let {
                if ((it as? Boolean) == true) {
                    AccountUtils.getAccountInfo4Pay()?.uid?.let { uid ->
                        if (!TextUtils.isEmpty(uid)) {
                            builder.setObfuscatedAccountId(uid)
                        }
                    }
                    val roleId = SdkConfig.getInstance().gameConfig.roleId
                    if (SdkConfig.getInstance().gameConfig != null && !TextUtils.isEmpty(roleId)) {
                        builder.setObfuscatedProfileId(roleId)
                    }
                }
            }
        }
        val billingFlowParams = builder.build()
        // Readiness is checked after the params are built; if the client is not ready the error
        // goes straight to the subject and no flow is launched.
        if (!billingClient.isReady) {
            LogUtils.i("launchBillingFlow: billingClient is not ready")
            purchases?.onError(
                    OSException(
                            "Launching billing failed | ${OSTools.getString("google service unavailable")}"
                    )
            )
            return
        }
        // The returned BillingResult is only logged and is not sent to the subject.
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        LogUtils.d("launchBillingFlow: BillingResponse ${billingResult?.responseCode} ${billingResult?.debugMessage}")
    }

    /**
     * A non-OK code such as USER_CANCELED becomes an error carrying that code, OK with purchases
     * emits the list, and OK with a null or empty list is also an error.
     */
    override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        LogUtils.d("onPurchasesUpdated: $responseCode ${billingResult.debugMessage}")
        if (responseCode != BillingResponseCode.OK) {
            this.purchases?.onError(
                    OSException(
                            responseCode,
                            "Launching billing failed | ${billingResult.debugMessage}"
                    )
            )
        } else if (!purchases.isNullOrEmpty()) {
            LogUtils.d("processPurchases: ${purchases.size} purchase(s)")
            this.purchases?.onNext(purchases)
        } else {
            LogUtils.d("onPurchasesUpdated: null purchase list")
            this.purchases?.onError(
                    OSException("Launching billing failed | null or empty purchase list")
            )
        }
    }
}
