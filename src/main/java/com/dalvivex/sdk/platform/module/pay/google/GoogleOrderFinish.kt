/*
 * Finishes a Google Play purchase on the order side: it verifies the receipt with the server,
 * falls back to reissuing the order when verification cannot run, and then consumes or
 * acknowledges the purchase through the billing agent. selectFinish builds an RxJava chain of
 * verify, optional reissue and acknowledge, where each stage emits a Boolean that decides whether
 * the next stage runs. Server calls go through AccountService, and billing calls are started on
 * GoogleIABAgent only after a subscriber is attached to the matching response stream. A risk error
 * flagged by the server does not stop the chain; it is kept in riskException, the purchase is
 * still consumed, and the error is raised at the end. Each stage reports start, success and
 * failure to the business data report client under a scene name chosen from sceneContext.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.text.TextUtils
import com.android.billingclient.api.SkuDetails
import com.landaRen.support.http.APIException
import com.landaRen.support.http.SafeSubscriber
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.info.SDKInfo
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.dao.GoogleOrderDao
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.utils.AccountUtils
import com.dalvivex.sdk.platform.common.utils.BusinessDataReportClient
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.constants.PayRetryScene
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.constants.Scene
import com.dalvivex.sdk.platform.entity.FirstPaymentEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.entity.PayVerifyEntity
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleAcknowledge
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Holds the mutable riskException shared across stages, so one instance should drive one order at
 * a time: a risk found during verify or reissue is only turned into an error later, in callAck.
 */
class GoogleOrderFinish(val dataReportClient: BusinessDataReportClient, val sceneContext: Scene, var riskException: APIException? = null) {
    /**
     * Collects the acknowledge subscriptions so that destroy() can unsubscribe them.
     */
    private val compositeSubscription: CompositeSubscription = CompositeSubscription()
    /**
     * Used only to delete the local record when the server reports the purchase as cancelled.
     */
    private val googleDao: GoogleOrderDao = GoogleOrderDaoImpl()

    /**
     * Resolves to true only after a successful consume or acknowledge, false when a reissue did
     * not yield a usable order, and an error for verify, consume or risk failures.
     */
    fun selectFinish(agent: GoogleIABAgent, order: GoogleOrder, silent: Boolean): Observable<Boolean> {
        return serialFinish(agent, order, silent)
    }

    //先验单：验单失败时补单，成功后消单
    private fun serialFinish(agent: GoogleIABAgent, googleOrder: GoogleOrder, silent: Boolean): Observable<Boolean> {

        // verify emits false only when GoogleOrderUtils.isEnoughToVerify rejects the order; server
        // and txid failures arrive as errors and skip the rest of the chain.
        return verify(googleOrder, silent)
                .flatMap { t: Boolean ->
                    if (!t) {
                        // A reissue emits true on success or on a risk error, and false when the
                        // server reply lacks a matching txid or an SDK order number.
                        reissue(googleOrder, agent)
                    } else {
                        Observable.just(t)
                    }
                }
                .flatMap { t: Boolean
                    ->
                    if (t) {
                        // Reached after a successful verify, a risky verify, or a successful or
                        // risky reissue.
                        acknowledge(agent, googleOrder)
                    } else {
                        // A false from the reissue ends the chain without consuming the purchase.
                        Observable.just(t)
                    }
                }
    }

    //校验是否为合法靠谱的订单
    private fun verify(order: GoogleOrder, silent: Boolean): Observable<Boolean> {
        LogUtils.d("verify start")
        // Payment flows and retry flows are reported under different scene names; the acknowledge
        // stage makes the same choice.
        val reportScene = if (sceneContext == Scene.Pay) PayScene.PayVerify.name else PayRetryScene.PayRetryVerify.name
        dataReportClient.reportStarting(reportScene, "verify start")

        if (GoogleOrderUtils.isEnoughToVerify(order)) {
            val params = getVerifyParams(order)

            // The request is sent only when the returned Observable is subscribed, and it is
            // subscribed on the main thread.
            return Observable.create<Boolean> {
                subscriber: Subscriber<in Boolean> ->
                val verifySubscriber = getVerifySubscriber(silent, params, order, reportScene, subscriber)

                val payVerify = AccountService.payVerify(SdkConfig.getInstance().lang, HttpCompleteUtils.generateRequestBody(params.toMutableMap()))
                payVerify.subscribe(verifySubscriber)
            }.subscribeOn(AndroidSchedulers.mainThread())
        } else {
            // Missing order fields are not treated as an error; emitting false sends the order to
            // reissue instead.
            dataReportClient.reportFailure(reportScene,
                    null, "Verifying failed | parameter not enough")
            return Observable.just(false)
        }
    }

    /**
     * In silent mode the subscriber needs no context; otherwise the progress subscriber is used.
     * Both route success, risk and failure to the same handlers, which forward the result to the
     * outer subscriber it.
     */
    private fun getVerifySubscriber(silent: Boolean, params: HashMap<String, Any?>, order: GoogleOrder, reportScene: String, it: Subscriber<in Boolean>): SafeSubscriber<PayVerifyEntity> {
        return if (silent) {
            object : NoContextSubscriber<PayVerifyEntity>() {
                override fun call(t: PayVerifyEntity) {
                    onVerifySuccess(params.toString(), t, order, reportScene, it)
                }

                override fun onError(throwable: Throwable) {
                    // Here the base error handling runs before the risk or failure handlers.
                    super.onError(throwable)
                    if (throwable is APIException && throwable.isSpecificRisk) {
                        onVerifyRisky(throwable, order, params.toString(), reportScene, it, this)
                    } else {
                        onVerifyFailure(throwable, order, params.toString(), reportScene, it, this)
                    }
                }
            }
        } else {
            object : OverSeaProgressSubscriber<PayVerifyEntity>() {
                override fun call(t: PayVerifyEntity) {
                    onVerifySuccess(params.toString(), t, order, reportScene, it)
                }

                override fun onError(t: Throwable) {
                    if (t is APIException && t.isSpecificRisk) {
                        onVerifyRisky(t, order, params.toString(), reportScene, it, this)
                    } else {
                        onVerifyFailure(t, order, params.toString(), reportScene, it, this)
                    }
                    // Here the base error handling runs last, after the handlers may have called
                    // interruptOnError(true) on this subscriber.
                    super.onError(t)
                }
            }
        }
    }

    //验单时需要上传的一些订单参数
    private fun getVerifyParams(order: GoogleOrder): HashMap<String, Any?> {
        // sdkConfig.gameConfig and the config read on the next lines are the same object, so game
        // key and device id come from one config.
        val sdkConfig = SdkConfig.getInstance()
        val httpConfig = sdkConfig.gameConfig
        val config = SdkConfig.getInstance().gameConfig
        val params = HashMap<String, Any?>().apply {
            // The transaction id and the order number are sent as one-element arrays, whereas the
            // reissue request sends txid as a plain string.
            put("txid", arrayOf(order.googleOrderNo))
            put("order_no", arrayOf(order.orderNo))
            put("receipt", order.originJson)
            put("game", httpConfig.gameKey)
            put("client_type", SDKInfo.getClientType())
            put("device", config.deviceId)
            put("receipt_sign", order.signature)
        }
        // The sign covers the seven order and device fields above; anything added to params after
        // this line is not covered by it.
        val sign = HttpCompleteUtils.generateSign(params)
        params["sign"] = sign

        val accountInfo4Pay = AccountUtils.getAccountInfo4Pay()

        //账号信息在签名之后追加，不参与签名
        params["account_id"] = accountInfo4Pay?.uid?.toInt()
        params["game_token"] = accountInfo4Pay?.token

        return params
    }

    private fun onVerifySuccess(params: String, entity: PayVerifyEntity, order: GoogleOrder, reportScene: String, it: Subscriber<in Boolean>) {
        // The server must echo back exactly one txid equal to the local Google order number; a
        // list of two ids, or one different id, fails the check.
        if (entity.txids.size == 1 && TextUtils.equals(entity.txids[0], order.googleOrderNo)) {
            dataReportClient.reportSuccess(reportScene,
                    "Verifying succeed", entity.toString(), params)
            it.onNext(true)
        } else {
            val exception = OSException("Verifying failed | txid error")
            dataReportClient.reportFailure(reportScene, exception, "", params)
            // A txid mismatch is raised as an error, not as false, so no reissue follows.
            it.onError(exception)
        }
    }

    private fun onVerifyFailure(t: Throwable, order: GoogleOrder, params: String, reportScene: String, parent: Subscriber<in Boolean>, child: SafeSubscriber<PayVerifyEntity>) {
        if (t is APIException) {
            // A server answer that the purchase was cancelled removes the locally stored order, so
            // it is not retried.
            if (t.isPurchaseCancel) {
                googleDao.deleteOrderByGoodleOrderId(order.googleOrderNo)
            }

            // Only the progress subscriber can be told to interrupt on an invalid token; the
            // silent subscriber skips this step.
            if (t.isTokenInvalidWhenPay) {
                if (child is OverSeaProgressSubscriber<*>) {
                    child.interruptOnError(true)
                }
            }
        }
        dataReportClient.reportFailure(reportScene, t, "Verifying failed | ", params)
        // The failure ends the chain as an error.
        parent.onError(t)
    }

    private fun onVerifyRisky(t: APIException, order: GoogleOrder, params: String, reportScene: String, parent: Subscriber<in Boolean>, child: SafeSubscriber<PayVerifyEntity>) {
        // The risk error is saved for callAck, which raises it after the purchase has been
        // consumed.
        riskException = t
        if (child is OverSeaProgressSubscriber<*>) {
            child.interruptOnError(true)
        }
        dataReportClient.reportFailure(reportScene, t, "Verifying risky | ", params = params)
        // Emitting true lets the chain reach acknowledge despite the risk.
        parent.onNext(true)
    }

    private fun acknowledge(agent: GoogleIABAgent, order: GoogleOrder): Observable<Boolean> {
        // The parameter check and the acknowledge call run each time the Observable is subscribed.
        return Observable.create<Boolean> {
            LogUtils.d("acknowledge start")

            val reportScene = if (sceneContext == Scene.Pay) PayScene.PayConsume.name else PayRetryScene.PayRetryConsume.name
            dataReportClient.reportStarting(reportScene, "acknowledge start")
            if (GoogleOrderUtils.isEnoughToAck(order)) {
                callAck(order, reportScene, it, agent)
            } else {
                val exception = OSException(OSTools.getString("consume fail"))
                dataReportClient.reportFailure(reportScene, exception, "Consuming order failed | parameter not enough")
                it.onError(exception)
            }

        }
    }

    private fun callAck(order: GoogleOrder, reportScene: String, downstream: Subscriber<in Boolean>, agent: GoogleIABAgent) {
        // The acknowledge request carries the product type and the purchase token; its result
        // comes back through ackConsumeResponse.
        val callback = GoogleAcknowledge(order.getProductType(), order.purchaseToken)
        val ackConsumeResponse = callback.ackConsumeResponse

        // The subscriber is attached before agent.ackConsume starts the request, so the response
        // cannot be emitted before anyone listens; results are delivered on the io scheduler.
        val subscription = ackConsumeResponse
                .observeOn(Schedulers.io())
                .subscribe(object : NoContextSubscriber<String>() {
                    override fun call(token: String) {
                        // Even after a successful consume, a risk saved by verify or reissue turns
                        // the outcome into that risk error.
                        if (riskException == null) {
                            dataReportClient.reportSuccess(reportScene, "Consuming order succeed",
                                    token, order.purchaseToken)
                            downstream.onNext(true)
                        } else {
                            dataReportClient.reportFailure(reportScene, params = order.purchaseToken,
                                    throwable = riskException, message = "Consuming order has risk")
                            downstream.onError(riskException!!)
                        }
                    }

                    override fun handleOnError(throwable: Throwable) {
                        //错误码8：订单已被消耗
                        if (throwable is OSException && throwable.code == 8) {
                            // An already consumed purchase counts as success, unless a risk was
                            // recorded earlier.
                            if (riskException == null) {
                                dataReportClient.reportSuccess(reportScene, "Consuming order succeed | already consumed",
                                        "", params = order.purchaseToken)
                                downstream.onNext(true)
                            } else {
                                dataReportClient.reportFailure(reportScene, params = order.purchaseToken,
                                        throwable = riskException, message = "already consumed | has risk")
                                downstream.onError(riskException!!)
                            }
                        } else {
                            dataReportClient.reportFailure(reportScene, params = order.purchaseToken,
                                    throwable = throwable, message = "")
                            downstream.onError(throwable)
                        }
                    }
                })
        // Adding the subscription to the composite lets destroy() cut off the pending acknowledge
        // response.
        compositeSubscription.add(subscription)

        // Starts the billing call only after the response subscriber above is in place.
        agent.ackConsume(callback)
    }

    private fun reissue(order: GoogleOrder, agent: GoogleIABAgent): Observable<Boolean> {
        // Kept as a var outside the lambdas so the error handler can report the parameters; it is
        // still an empty map if the SKU query fails first.
        var params: HashMap<String, Any?> = HashMap()
        return querySkuDetail(order, agent)

                .flatMap { skuDetails ->
                    params = getFirstPaymentParams(skuDetails, order)
                    // The parameters built from the SKU details are sent to the first-payment
                    // endpoint.
                    firstPayment(params, order)
                }
                .observeOn(Schedulers.io())

                .flatMap({ firstPaymentResult ->
                    onFirstPaymentSuccess(params.toString(), firstPaymentResult, order)
                }, { throwable ->
                    if (throwable is APIException && throwable.isSpecificRisk) {
                        // A risk from the SKU query or the first-payment call is saved, just as in
                        // verify, and surfaces after the consume.
                        riskException = throwable
                        dataReportClient.reportFailure(PayRetryScene.Reissue.name, throwable, "Reissuing order risky | ", params = params.toString())
                        // Emitting true lets the chain go on to acknowledge.
                        Observable.just(true)
                    } else {
                        dataReportClient.reportFailure(PayRetryScene.Reissue.name, throwable, "Reissuing order failed | ", params = params.toString())
                        // Any other error from the query or the first-payment call ends the chain.
                        Observable.error(throwable)
                    }
                }, null)
    }

    private fun querySkuDetail(order: GoogleOrder, agent: GoogleIABAgent): Observable<SkuDetails> {
        // The query is started when the Observable is subscribed; its single result or error is
        // forwarded to that subscriber.
        return Observable.create<SkuDetails> { subscriber ->
            val reportScene = PayRetryScene.PayRetryQuerySkuDetails.name
            val query = GoogleQuerySkuDetail(order.productId, order.productType)
            // Subscribing before agent.querySkuDetails starts the query keeps the result from
            // being missed.
            query.skuWithSkuDetails.observeOn(Schedulers.io())
                    .subscribe(object : NoContextSubscriber<Map<String, SkuDetails>>() {
                        override fun call(skuMap: Map<String, SkuDetails>) {
                            onQuerySkuDetailSuccess(skuMap, order, reportScene, subscriber)
                        }

                        override fun handleOnError(throwable: Throwable) {
                            dataReportClient.reportFailure(reportScene, throwable, "", order.productId)
                            subscriber.onError(throwable)
                        }
                    })
            dataReportClient.reportStarting(reportScene, "Querying skuDetails start")
            agent.querySkuDetails(query)
        }
    }

    /**
     * The map is searched for a key equal to the order's productId; the first match is emitted and
     * the loop returns, so at most one SkuDetails is emitted.
     */
    fun onQuerySkuDetailSuccess(skuMap: Map<String, SkuDetails>, order: GoogleOrder, reportScene: String, subscriber: Subscriber<in SkuDetails>) {
        for ((key, value) in skuMap) {
            if (TextUtils.equals(key, order.productId)) {
                dataReportClient.reportSuccess(reportScene, "Querying skuDetails succeed",
                        value.originalJson, order.productId)
                subscriber.onNext(value)
                return
            }
        }
        // Also reached when the map is empty.
        val exception = OSException("Querying skuDetails failed | not find skuDetail with same productId")
        dataReportClient.reportFailure(reportScene, exception, "", order.productId)
        subscriber.onError(exception)
    }

    private fun firstPayment(params: HashMap<String, Any?>, order: GoogleOrder): Observable<FirstPaymentEntity> {
        val reportScene = PayRetryScene.Reissue.name
        // Missing order fields fail with an error, which the reissue error handler reports and
        // passes on.
        return if (GoogleOrderUtils.isEnoughToReissue(order)) {
            val payFirstPayment = AccountService.firstPayment(SdkConfig.getInstance().lang, HttpCompleteUtils.generateRequestBody(params.toMutableMap()))

            payFirstPayment
        } else {
            val exception = OSException("Reissuing order failed | parameter not enough")
            dataReportClient.reportFailure(reportScene, exception)
            Observable.error<FirstPaymentEntity>(exception)
        }
    }

    /**
     * Builds the first-payment body: account uid and token go into the nested who map, while uid
     * holds the game role id from gameConfig.
     */
    private fun getFirstPaymentParams(skuDetails: SkuDetails?, order: GoogleOrder): HashMap<String, Any?> {
        val accountInfo4Pay = AccountUtils.getAccountInfo4Pay()
        val who = hashMapOf<String, Any?>(
                "account" to accountInfo4Pay?.uid,
                "token" to accountInfo4Pay?.token
        )

        // Without SKU details the amount is 0, and title and currency become null.
        val realAmount = if (skuDetails != null) GoogleOrderUtils.getRealAmount(skuDetails) else 0L

        val params: MutableMap<String, Any?> = mutableMapOf(
                "receipt" to order.originJson,
                "txid" to order.googleOrderNo,
                "game" to SdkConfig.getInstance().gameConfig.gameKey,
                "region" to SdkConfig.getInstance().gameConfig.region,
                "uid" to SdkConfig.getInstance().gameConfig.roleId,
                "goods_id" to order.productId,
                "goods_title" to skuDetails?.title,
                "currency" to skuDetails?.priceCurrencyCode,
                "amount" to realAmount,
                "device" to SdkConfig.getInstance().gameConfig.deviceId,

                "pay_plat" to PayPlat.GooglePlay.displayName,
                "client_type" to SDKInfo.getClientType(),
                "receipt_sign" to order.signature
        )
        // The result has 15 keys: who, the 13 order fields and sign.
        val params2 = hashMapOf<String, Any?>("who" to who)
        params2.putAll(params)

        //签名不包含who字段
        val sign = HttpCompleteUtils.generateSign(params)
        // The sign is computed over the 13 fields alone, before who's entries are added, since
        // params2 already holds them.
        params2["sign"] = sign

        return params2
    }

    /**
     * Emits a Boolean and not an error, so a bad reply ends the chain with false rather than
     * failing it.
     */
    private fun onFirstPaymentSuccess(params: String, entity: FirstPaymentEntity, order: GoogleOrder): Observable<Boolean> {
        var isSuccess = false
        var failDes = ""
        val reportScene = PayRetryScene.Reissue.name
        // An empty local Google order number accepts any returned txid; otherwise the txid must
        // match it exactly.
        val sameGoogleOrderNo = TextUtils.isEmpty(order.googleOrderNo) || TextUtils.equals(entity.txid, order.googleOrderNo)
        val hasOrderNo = !TextUtils.isEmpty(entity.orderNo)
        if (sameGoogleOrderNo && hasOrderNo) {
            isSuccess = true
            // Writes the server's order number into the order object that was passed in, which the
            // caller keeps using.
            order.orderNo = entity.orderNo
            dataReportClient.reportSuccess(reportScene, "Reissuing order succeed", entity.toString(), params)
        } else {
            if (!sameGoogleOrderNo) {
                // If both checks fail, the message reads "google orderNo weren't same,sdk orderNo
                // were empty".
                failDes += "google orderNo weren't same,"
            }
            if (!hasOrderNo) {
                failDes += "sdk orderNo were empty"
            }
        }
        if (!isSuccess) {
            dataReportClient.reportFailure(reportScene, throwable = null, params = params, message = "Reissuing order failed | $failDes")
        }
        // false makes serialFinish skip acknowledge and emit false.
        return Observable.just(isSuccess)
    }

    /**
     * Only the acknowledge subscriptions are held in the composite, so only those are cancelled
     * here.
     */
    fun destroy() {
        compositeSubscription.clear()
    }
}
