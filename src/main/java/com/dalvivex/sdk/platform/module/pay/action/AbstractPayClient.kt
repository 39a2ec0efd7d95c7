/*
 * Runs one payment request from start to result. pay() loads the product fields into a report
 * client, checks SDK state, then opens SdkActivity with this object in the intent, so the pay
 * screen can run the subclass's payment flow. Each outcome goes through onSuccess, onCancel or
 * onFailure. Each of these reports the end, notifies the callback, clears payFlag and tracks the
 * result. payFlag ties pay() to terminate(), which fails the payment only while one is still open.
 */
package com.dalvivex.sdk.platform.module.pay.action

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.support.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.common.utils.BusinessDataReportClient
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.module.init.InitManager
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import java.io.Serializable

/**
 * Must stay Serializable because the whole client, subclass fields included, is put into the
 * intent extra "pay".
 */
abstract class AbstractPayClient : Serializable {

    var amount = 0

    var callback: PayCallback? = null

    /**
     * 支付进行中为 true，收到结果后重置
     */
    var payFlag = false

    var productName: String? = ""
    var productId: String? = ""
    var productDesc: String? = ""
    var productType = ""
    var currency: String? = ""
    var orderId: String? = ""
    var notifyUrl: String? = ""
    var expend: String? = ""

    val dataReportClient = BusinessDataReportClient()

    fun pay() {
        MDKOSTracker.trackPay(getTrackPayType(), 4)
        // Set before the checks run, so a failed check clears it again through onFailure.
        payFlag = true
        // Must run before reportStarting so the start report carries the product fields; they are
        // read at this call.
        addBaseReportData()
        dataReportClient.reportStarting(PayScene.PayStart.name)

        check {
            startPayActivity()
        }
    }

    private fun startPayActivity() {
        val topping = ComboApplication.getCurrentActivity()
        val intent = Intent(topping, SdkActivity::class.java)
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.pay.PayActivity")
        intent.putExtra("pay", this)
        // With SINGLE_TOP, an SdkActivity already on top of the task is reused instead of a new
        // one being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        topping.startActivity(intent)
    }

    /**
     * 开始支付流程
     */
    abstract fun startPayFlow(activity: Activity, payModel: PayModel)

    /**
     * 获取对应的埋点支付方式
     */
    abstract fun getTrackPayType(): Int

    /**
     * Runs the checks in order and stops at the first that fails, ending the payment through
     * onFailure; function runs only if all pass. Example: SDK initialized but no current account
     * gives the login_first message, and no activity starts.
     */
    private fun check(function: () -> Unit) {
        if (!InitManager.isInit()) {
            onFailure(OSTools.getString("init_first"))

            return
        }
        if (SdkConfig.getInstance().currentAccountEntity == null) {
            onFailure(OSTools.getString("login_first"))

            return
        }
        // Account type 3 is refused with a toast as well as the failure callback, unlike the other
        // checks.
        if (SdkConfig.getInstance().currentAccountEntity.type == 3) {
            val msg = OSTools.getString("guest_pay_error")
            ToastUtils.show(msg)
            onFailure(msg)

            return
        }
        if (TextUtils.isEmpty(productId)) {
            onFailure("empty productId")

            return
        }

        function()
    }

    fun onSuccess(platformOrderId: String?) {
        dataReportClient.reportSuccess(
            PayScene.PayEnd.name,
            "pay success",
            platformOrderId ?: ""
        )
        // A null order id reaches the callback as null, while the report above gets an empty
        // string.
        callback?.onSuccess(platformOrderId)
        payFlag = false
        MDKOSTracker.trackPay(getTrackPayType(), 9)
    }

    fun onCancel(cancelDesc: String = "") {
        dataReportClient.reportFailure(PayScene.PayEnd.name, null, "pay cancel | $cancelDesc")
        callback?.onCancel(cancelDesc)
        payFlag = false
        // Cancel tracks the same result code as failure; only the report text and callback differ.
        MDKOSTracker.trackPay(getTrackPayType(), 10)
    }

    fun onFailure(failedDesc: String = "") {
        dataReportClient.reportFailure(PayScene.PayEnd.name, null, "pay failure | $failedDesc")
        callback?.onFailed(failedDesc)
        payFlag = false
        MDKOSTracker.trackPay(getTrackPayType(), 10)
    }

    fun addBaseReportData() {
        dataReportClient.setData(
            "productId" to (productId.orEmpty()),
            "productDesc" to (productDesc.orEmpty()),
            "productType" to productType,
            "orderId" to (orderId.orEmpty()),
            "notifyUrl" to (notifyUrl.orEmpty()),
            "expend" to (expend.orEmpty()),
            "amount" to amount,
            "productName" to (productName.orEmpty()),
            "currency" to (currency.orEmpty()),
            "region" to SdkConfig.getInstance().gameConfig.region,
            "uid" to SdkConfig.getInstance().gameConfig.roleId,
            "game" to SdkConfig.getInstance().gameConfig.gameKey
        )
    }

    /**
     * 终止支付
     */
    fun terminate() {
        // Only an open payment is failed, so calling terminate after a result, or twice, sends no
        // second callback.
        if (payFlag) {
            onFailure("支付异常终止")
        }
    }
}
