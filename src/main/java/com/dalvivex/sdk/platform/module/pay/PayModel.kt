/*
 * Builds the payloads for creating an order and verifying a purchase, and sends them through
 * AccountService as Rx Observables. The ten-argument createOrder passes its fields to
 * getCreateOrderParams, which nests the account under "who" and the order under "order", and signs
 * the order map. That result goes through the same body builder as the Map overload, so a caller
 * can build the map first and send it later. payVerify instead uses the signed-body builder. Each
 * request reads the SdkConfig singleton for language, game key and device id.
 */
package com.dalvivex.sdk.platform.module.pay

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.info.SDKInfo
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.AccountUtils
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.PayVerifyEntity

import rx.Observable

class PayModel : ApiContract.Pay {
    override fun createOrder(
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        notifyUrl: String?,
        expend: String?
    ): Observable<CreateOrderEntity> {
        // Named arguments keep these ten same-typed strings from being swapped into the wrong
        // order fields.
        val params = getCreateOrderParams(
            country = country,
            gameOrderId = gameOrderId,
            payPlat = payPlat,
            payType = payType,
            currency = currency,
            amount = amount,
            productId = productId,
            productName = productName,
            notifyUrl = notifyUrl,
            expend = expend
        )
        return AccountService.createOrder(
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.generateRequestBody(params.toMutableMap())
        )
    }

    override fun payVerify(
        txid: Array<String>,
        oder_no: Array<String>, receipt: String?,
        receipt_sign: String?
    )
            : Observable<PayVerifyEntity> {

        // The txid and order_no arrays go into the map unchanged. hashMapOf keeps null receipt
        // values as keys with null values rather than dropping them.
        val params = hashMapOf(
            "txid" to txid,
            "order_no" to oder_no, //订单号
            "receipt" to receipt, //凭证
            "game" to SdkConfig.getInstance().gameConfig.gameKey,
            "client_type" to SDKInfo.getClientType(),//客户端类型
            "device" to SdkConfig.getInstance().gameConfig.deviceId,
            "receipt_sign" to receipt_sign
        )
        LogUtils.d("verifyparma: $params")

        return AccountService.payVerify(
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.generateSignedRequestBody(params.toMutableMap())
        )
    }

    /**
     * Sends a map that is already built, such as one from getCreateOrderParams. toMutableMap
     * copies it, so the caller's map is left unchanged.
     */
    fun createOrder(params: Map<String, Any?>): Observable<CreateOrderEntity> {
        return AccountService.createOrder(
            SdkConfig.getInstance().lang,
            HttpCompleteUtils.generateRequestBody(params.toMutableMap())
        )
    }

    fun getCreateOrderParams(
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        notifyUrl: String?,
        expend: String?
    ): Map<String, Any> {
        // If no account info is found, uid and token become null values under their keys in both
        // maps.
        val accountInfo = AccountUtils.getAccountInfo4Pay()
        val token: HashMap<String, Any?> = hashMapOf(
            "account" to accountInfo?.uid,
            "token" to accountInfo?.token,
        )
        // channel_id and goods_num are always 1. The amount is passed through as the given Int, so
        // 499 stays 499.
        val order: MutableMap<String, Any?> = mutableMapOf(
            "account" to accountInfo?.uid,
            "pay_plat" to payPlat,
            "pay_type" to payType,
            "country" to country,
            "currency" to currency,
            "amount" to amount,
            "game" to SdkConfig.getInstance().gameConfig.gameKey,
            "region" to SdkConfig.getInstance().gameConfig.region,
            "uid" to SdkConfig.getInstance().gameConfig.roleId,
            "goods_title" to productName,
            "goods_id" to productId,
            "client_type" to SDKInfo.getClientType(),
            "device" to SdkConfig.getInstance().gameConfig.deviceId,
            "note" to expend,//订单信息
            "channel_id" to 1,
            "delivery_url" to notifyUrl,
            "goods_num" to 1
        )
        // The shape is {"who": {account, token}, "order": {...}, "sign": ...}. Only the order map
        // is signed, so the token is not covered by the sign.
        val params: MutableMap<String, Any> =
            hashMapOf("who" to token, "order" to order)
        // The sign is computed from the order as it stands now. Changing the order map after this
        // line would leave the sign stale.
        params["sign"] = HttpCompleteUtils.generateSign(order)
        return params
    }
}
