/*
 * Runs one in-app purchase through Google Play Billing as a single RxJava chain: look up the
 * product details for productId, have the server create an order, launch the billing flow, then
 * finish the order and hand its order number to a result subscriber that closes the activity. Each
 * step's result feeds the next, and state is shared two ways. Lambda-captured locals carry the
 * SkuDetails and the server's GoogleOrder forward. Inherited fields such as amount and currency
 * are overwritten from the product details before the order request reads them. A local
 * GoogleOrder table is updated with the purchase after billing, and the row is deleted by
 * productId once finishing succeeds. API errors of a few kinds get their own UI in
 * processPayResultAPI, and createOrderFailedUniquely keeps the generic error handling away from
 * those kinds.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.torvinor.module.platform.TokenInvalidAction
import com.landaRen.support.http.APIException
import com.landaren.combo.dialog.OneButtonDialog
import com.landaren.combo.support.ToastUtils
import com.landaren.combo.views.OneButtonDialogView
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.dao.GoogleOrderDao
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.constants.Scene
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.PayModel
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderFinish
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import com.dalvivex.sdk.platform.module.web.WebManager
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Every method first checks m__m. When it is set and isRedirect(index) returns true, the arguments
 * go to invocationDispatch with that method's own index (0 to 14), and its result is returned
 * instead of running the body.
 */
class GooglePayClient : AbstractPayClient() {
    init {
        // This value is passed to GoogleQuerySkuDetail, stamped onto the created order entity, and
        // compared in launchBillingFlow's error path to decide whether GoogleOrderRetry runs.
        productType = "1"
    }

    override fun getTrackPayType(): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY) as Int
        } else {
            // Without a redirect, the tracking pay type for this client is always 2.
            return 2
        }
    }

    /**
     * The chain is built and subscribed on the caller's thread, and createOrder moves its own
     * subscription to the main thread.
     */
    override fun startPayFlow(activity: Activity, payModel: PayModel) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, activity, payModel)
        } else {
            // 1、通过productId查询productDetail
            // 2、服务器创建订单，获取orderId
            // 3、连接Google服务发起内购流程
            val payAgent = GoogleIABAgent.INSTANCE
            // Both vars are written inside one flatMap and read in a later one. skuDetails is
            // filled when product details arrive, so the !! at launch only holds because
            // createOrder cannot emit before it.
            var skuDetails: SkuDetails? = null
            // The empty GoogleOrder is replaced by the server-created order before the billing and
            // finish steps read it.
            var googleOrder: GoogleOrder = GoogleOrder()
            val subscriber: NoContextSubscriber<String> =
                this.getPayResultSubscriber(activity) as NoContextSubscriber<String>
            (((this.querySkuDetail(payAgent).flatMap({
                skuDetails = it
                this.createOrder(activity, payModel)
            }) as Observable<GoogleOrder>).observeOn(AndroidSchedulers.mainThread()).flatMap({
                googleOrder = it
                this.launchBillingFlow(activity, payAgent, skuDetails!!, googleOrder)
            }) as Observable<Purchase>).observeOn(Schedulers.io()).flatMap({
                this.finishOrder(payAgent, googleOrder)
            }) as Observable<String>).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber as Subscriber<in String>)
        }
    }

    private fun getPayResultSubscriber(activity: Activity): NoContextSubscriber<String>? {
        var runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, activity) as NoContextSubscriber<String>?
        } else {
            // On success, the emitted string is the order number from finishOrder. The activity is
            // closed before onSuccess is reported.
            object : NoContextSubscriber<String>() {
                public override fun call(t: String) {
                    activity.finish()
                    onSuccess(t)
                }

                /**
                 * APIExceptions first get a chance at special handling. When that returns true,
                 * the activity has already been finished and onCancel has been reported (or will
                 * be once the shown dialog or page closes), so onFailure must not also run.
                 */
                override fun handleOnError(throwable: Throwable?) {
                    var handled = false
                    if (throwable is APIException) {
                        handled =
                            processPayResultAPI(
                                activity,
                                throwable,
                                throwable.describe.orEmpty()
                            )
                    }
                    if (handled) {
                        return
                    }
                    var msg: String = ""
                    // Falls back to the throwable's message. A null throwable or a null message
                    // leaves msg unchanged.
                    if (TextUtils.isEmpty(msg) && throwable != null) {
                        msg = throwable!!.message ?: msg
                    }
                    activity.finish()
                    onFailure(msg)
                }
            }
        }
    }

    /**
     * The checks run in order and the first match wins. Returning true means this method owns
     * closing the activity and calling onCancel. Returning false leaves the generic onFailure path
     * to the caller.
     */
    private fun processPayResultAPI(
        activity: Activity,
        throwable: APIException,
        msg: String
    ): Boolean {
        var runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(
                3,
                this,
                activity,
                throwable,
                msg
            ) as Boolean
        } else {
            if (throwable.isPayLimit4Janpan) {
                // The pay-limit case is handled only for accounts whose type is not 3. For type 3,
                // control falls through to the remaining checks, so the same exception can still
                // match a later branch.
                if (SdkConfig.getInstance().currentAccountEntity.type != 3) {
                    // Opens a web page whose address is built from the current account's uid,
                    // token and language before cancelling.
                    WebManager.getInstance().load(
                        MDKOverSeaDomain.getPayLimitUrl(
                            SdkConfig.getInstance().currentAccountEntity.uid,
                            SdkConfig.getInstance().currentAccountEntity.token,
                            SdkConfig.getInstance().lang
                        ),
                        null,
                        null,
                        8,
                        ""
                    )
                    activity.finish()
                    onCancel(msg)
                    return true
                }
            }
            if (throwable.isAi) {
                // The server-supplied describe text is shown as a long toast, and the flow then
                // cancels with the same text.
                ToastUtils.showLong(activity as Context, msg)
                activity.finish()
                onCancel(msg)
                return true
            }
            if (throwable.isPayRisk || throwable.isSpecificRisk) {
                // The variable is declared before the dialog is built so that the listeners
                // created inside the constructor call can refer to it. Each of the three close
                // paths dismisses the dialog, finishes the activity and reports onCancel with the
                // same message.
                var dialog: Dialog? = null

                dialog = OneButtonDialog(
                    activity as Context,
                    object : OneButtonDialogView.OnClickListener {
                        public override fun onClick() {
                            dialog?.dismiss()
                            activity.finish()
                            onCancel(msg)
                        }
                    },
                    object : OneButtonDialogView.OnTitleClickListener {
                        public override fun onClick(view: View?, index: Int) {
                            dialog?.dismiss()
                            activity.finish()
                            onCancel(msg)
                        }
                    },
                    "",
                    Icon.getIconPath("sdk/image/mdkos/normal/close.png"),
                    msg,
                    OSTools.getString("tips_button_confirm")
                )

                dialog?.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    public override fun onCancel(di: DialogInterface?) {
                        dialog!!.dismiss()
                        activity.finish()
                        onCancel(msg)
                    }
                })

                // Returns true right after showing the dialog, so onCancel arrives later, when the
                // user closes it.
                dialog!!.show()
                return true
            }
            // Token-invalid errors are only taken over when there is a message to show.
            // TokenInvalidAction receives a callback that finishes the activity and cancels once
            // it is done.
            if (throwable.isTokenInvalidWhenPay && !msg.isNullOrEmpty()) {
                TokenInvalidAction.invoke(activity, msg, object : () -> Unit {
                    public override fun invoke() {
                        activity.finish()
                        onCancel(msg)
                    }
                })
                return true
            }
            return false
        }
    }

    // 1.1 查询商品详情
    private fun querySkuDetail(agent: GoogleIABAgent): Observable<SkuDetails> {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, agent) as Observable<SkuDetails>
        } else {
            // Observable.create makes this cold, so each subscription builds a new
            // GoogleQuerySkuDetail for the current productId and productType.
            val observable: Observable<SkuDetails> =
                Observable.create(object : Observable.OnSubscribe<SkuDetails> {
                    public override fun call(subscriber: Subscriber<in SkuDetails>) {
                        val query: GoogleQuerySkuDetail = GoogleQuerySkuDetail(productId, productType)
                        val skuSubscriber: NoContextSubscriber<Map<String, SkuDetails>>? =
                            this@GooglePayClient.getSkuDetailSubscriber(subscriber)
                        // The result listener is attached to the query's stream before
                        // agent.querySkuDetails(query) starts the lookup.
                        query.skuWithSkuDetails.subscribe(skuSubscriber as Subscriber<in Map<String, SkuDetails>>)
                        dataReportClient.reportStarting(PayScene.PayQuerySkuDetails.name)
                        agent.querySkuDetails(query)
                    }
                })
            observable
        }
    }

    private fun getSkuDetailSubscriber(subscriber: Subscriber<in SkuDetails>): NoContextSubscriber<Map<String, SkuDetails>>? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(
                5,
                this,
                subscriber
            ) as NoContextSubscriber<Map<String, SkuDetails>>?
        } else {
            // Scans the returned map for the entry whose key equals productId. The first match is
            // applied and emitted, and the loop stops. If no entry matches, including an empty
            // map, a localized OSException is reported and sent as an error.
            return object : NoContextSubscriber<Map<String, SkuDetails>>() {
                public override fun call(map: Map<String, SkuDetails>) {
                    val iterator: Iterator<*> = map.entries.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            var throwable: Throwable =
                                OSException(OSTools.getString("cant_query_product_Info"))
                            dataReportClient.reportFailure(
                                PayScene.PayQuerySkuDetails.name,
                                throwable,
                                "Querying skuDetails failed | not find  product with the same productId"
                            )
                            subscriber.onError(throwable)
                            break
                        }
                        val entry: Map.Entry<*, *> = iterator.next() as Map.Entry<*, *>
                        if (TextUtils.equals(entry.key as String?, this@GooglePayClient.productId)) {
                            // This must run before createOrder, since the order parameters read
                            // the fields it sets.
                            fixProductInfo(entry.value as SkuDetails)
                            addBaseReportData()
                            dataReportClient.reportSuccess(
                                PayScene.PayQuerySkuDetails.name,
                                "Querying skuDetails succeed",
                                (entry.value as SkuDetails).originalJson
                            )
                            subscriber.onNext(entry.value as SkuDetails)
                            break
                        }
                    }
                }

                /**
                 * A failed query is reported under the same scene and passed on to the downstream
                 * subscriber, so the whole pay flow ends in its error handler.
                 */
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    dataReportClient.reportFailure(
                        PayScene.PayQuerySkuDetails.name,
                        throwable,
                        "Querying skuDetails failed |"
                    )
                    subscriber.onError(throwable)
                }
            }
        }
    }

    /**
     * Replaces the client's amount, name, description and currency with the store's values, so the
     * server order reflects the store price rather than what the caller supplied. The amount from
     * GoogleOrderUtils.getRealAmount is converted with toInt().
     */
    private fun fixProductInfo(details: SkuDetails) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, details)
        } else {
            amount = GoogleOrderUtils.getRealAmount(details).toInt()
            productName = details.title
            productDesc = details.description
            currency = details.priceCurrencyCode
        }
    }

    // 2.1 创建内购订单
    private fun createOrder(activity: Activity, payModel: PayModel): Observable<GoogleOrder?>? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(
                7,
                this,
                activity,
                payModel
            ) as Observable<GoogleOrder?>?
        } else {
            // The country is read once, when the observable is built, not on each subscription. A
            // null country is sent as "CHN".
            val original = CountryUtils.getCountry()
            val observable: Observable<GoogleOrder?>? =
                Observable.create(object : Observable.OnSubscribe<GoogleOrder?> {
                    public override fun call(subscriber: Subscriber<in GoogleOrder?>) {
                        dataReportClient.reportStarting(PayScene.CreateOrder.name)
                        MDKOSTracker.trackPay(2, 6)
                        // Builds the request from orderId, notifyUrl and expend plus the currency,
                        // amount and productName that fixProductInfo has just overwritten.
                        val createOrderParams: Map<String, Any?> =
                            payModel!!.getCreateOrderParams(
                                original ?: "CHN",
                                orderId,
                                PayPlat.GooglePlay.displayName,
                                "",
                                currency,
                                amount,
                                productId,
                                productName,
                                notifyUrl,
                                expend
                            )
                        payModel.createOrder(createOrderParams)
                            .subscribe(object : OverSeaProgressSubscriber<CreateOrderEntity>() {
                                public override fun call(entity: CreateOrderEntity) {
                                    onCreateOrderSuccess(
                                        createOrderParams.toString(),
                                        entity,
                                        subscriber as Subscriber<in GoogleOrder?>
                                    )
                                }

                                public override fun onError(t: Throwable) {
                                    MDKOSTracker.trackPay(2, 8)
                                    dataReportClient.reportFailure(
                                        PayScene.CreateOrder.name,
                                        t,
                                        "Creating order failed | ",
                                        createOrderParams.toString()
                                    )
                                    // For errors that processPayResultAPI will handle itself, only
                                    // the progress dialog is dismissed, and the subscriber's
                                    // generic error handling in super.onError is skipped. Either
                                    // way the error is passed downstream, where
                                    // getPayResultSubscriber decides what the user sees.
                                    if (t is APIException && createOrderFailedUniquely(t)) {
                                        dismissDialog()
                                    } else {
                                        super.onError(t)
                                    }
                                    subscriber.onError(t)
                                }
                            })
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()) as Observable<GoogleOrder?>?
            observable
        }
    }

    // 这些下单错误会在支付结果中单独处理，不弹出通用错误提示
    internal fun createOrderFailedUniquely(t: APIException): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, t) as Boolean
        } else {
            // This mirrors the conditions in processPayResultAPI. Example: a pay-limit error on an
            // account of type 3 is not taken here and returns true only if isAi, isPayRisk or
            // isTokenInvalidWhenPay is also set.
            if (t.isPayLimit4Janpan) {
                if (SdkConfig.getInstance().currentAccountEntity.type != 3) {
                    return true
                }
            }
            if (!t.isAi && !t.isPayRisk && !t.isTokenInvalidWhenPay) {
                false
            } else {
                true
            }
        }
    }


    internal fun onCreateOrderSuccess(
        params: String,
        orderEntity: CreateOrderEntity?,
        subscriber: Subscriber<in GoogleOrder?>
    ) {
        // orderEntity is required to be non-null, because the !! on orderNo throws otherwise.
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, params, orderEntity, subscriber)
        } else {
            MDKOSTracker.trackPay(2, 7)
            // A non-empty orderNo is the only test of success. The entity is stamped with this
            // client's productId and productType before GoogleOrderUtils.input turns it into the
            // GoogleOrder emitted to the chain.
            if (!TextUtils.isEmpty(orderEntity!!.orderNo)) {
                orderEntity.productId = productId
                orderEntity.productType = productType
                dataReportClient.reportSuccess(
                    PayScene.CreateOrder.name,
                    "Creating order succeed",
                    orderEntity.toString(),
                    params
                )
                subscriber.onNext(GoogleOrderUtils.input(orderEntity))
            } else {
                // An empty or null order number is treated as a failed creation, and the response
                // is never emitted.
                var throwable: Throwable = OSException("empty orderId!")
                dataReportClient.reportFailure(
                    PayScene.CreateOrder.name,
                    throwable,
                    "Creating order failed | ",
                    params
                )
                subscriber.onError(throwable)
            }
        }
    }

    // 3.1 调起内购流程
    private fun launchBillingFlow(
        activity: Activity,
        agent: GoogleIABAgent,
        skuDetails: SkuDetails,
        googleOrder: GoogleOrder
    ): Observable<Purchase?>? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(
                10,
                this,
                activity,
                agent,
                skuDetails,
                googleOrder
            ) as Observable<Purchase?>?
        } else {
            // Subscribes to a new result subject from the agent before launchGoogleIAB starts the
            // purchase UI, so the billing result is delivered to this subscriber on an io thread.
            // If createSubject() returns null, nothing is subscribed.
            val observable: Observable<Purchase?>? =
                Observable.create(object : Observable.OnSubscribe<Purchase?> {
                    public override fun call(subscriber: Subscriber<in Purchase?>) {
                        agent.launchBillingFlow.createSubject()?.observeOn(
                            Schedulers.io()
                        )
                            ?.subscribe(object : NoContextSubscriber<List<Purchase>>() {
                                public override fun call(purchases: List<Purchase>) {
                                    onBillingSuccess(
                                        purchases,
                                        googleOrder,
                                        subscriber as Subscriber<in Purchase?>
                                    )
                                }

                                override fun handleOnError(throwable: Throwable) {
                                    dataReportClient.reportFailure(
                                        PayScene.LaunchBilling.name,
                                        throwable,
                                        "Launching billing failed | "
                                    )
                                    // An OSException with code 7 on an order whose productType is
                                    // "1" also triggers GoogleOrderRetry before the error is
                                    // passed on.
                                    if (throwable is OSException) {
                                        if (throwable.code == 7) {
                                            if (googleOrder.productType == "1") {
                                                GoogleOrderRetry.INSTANCE.retry()
                                            }
                                        }
                                    }
                                    subscriber.onError(throwable)
                                }
                            })
                        dataReportClient.reportStarting(PayScene.LaunchBilling.name)
                        agent.launchGoogleIAB(activity, skuDetails)
                    }
                })
            observable
        }
    }

    /**
     * Takes the first purchase whose first SKU equals the order's productId, stores it and emits
     * it. Example: purchases with skus [], ["x"] and ["p1","x"] for productId "p1" give the third
     * one. The first is skipped for having no SKUs, and the second does not match.
     */
    internal fun onBillingSuccess(
        purchaseList: List<Purchase>,
        googleOrder: GoogleOrder,
        purchaseSubscriber: Subscriber<in Purchase?>
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, purchaseList, googleOrder, purchaseSubscriber)
        } else {
            for (purchase in purchaseList) {
                if (!purchase!!.skus.isEmpty()) {
                    val skus: List<String> = purchase!!.skus
                    if (TextUtils.equals(skus.get(0), googleOrder!!.productId)) {
                        dataReportClient.reportSuccess(
                            PayScene.LaunchBilling.name,
                            "Launching billing succeed",
                            purchase!!.originalJson
                        )
                        // The purchase is saved to the local order row before it is emitted, so it
                        // is recorded even if the finish step later fails.
                        update(googleOrder, purchase!!)
                        purchaseSubscriber.onNext(purchase)
                        return
                    }
                }
            }
            // Reached when the list is empty or no purchase's first SKU matches, and the flow then
            // fails.
            var throwable: Throwable = OSException("not find purchase with same productId")
            dataReportClient.reportFailure(
                PayScene.LaunchBilling.name,
                throwable,
                "Launching billing failed | "
            )
            purchaseSubscriber.onError(throwable)
        }
    }

    // 4.1 finishOrder
    private fun finishOrder(agent: GoogleIABAgent, googleOrder: GoogleOrder?): Observable<String?>? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(
                12,
                this,
                agent,
                googleOrder
            ) as Observable<String?>?
        } else {
            val observable: Observable<String?>? =
                Observable.create(object : Observable.OnSubscribe<String?> {
                    public override fun call(subscriber: Subscriber<in String?>) {
                        // GoogleOrderFinish decides how to complete the order for the pay scene,
                        // with false passed as its third argument. It emits one Boolean for
                        // success.
                        GoogleOrderFinish(dataReportClient, Scene.Pay)
                            .selectFinish(agent, googleOrder!!, false)
                            .observeOn(
                                Schedulers.io()
                            )
                            .subscribe(object : NoContextSubscriber<Boolean>() {
                                public override fun call(result: Boolean) {
                                    // Only a true result removes the local row and completes the
                                    // chain with the order number. A false result becomes an error
                                    // with a localized message.
                                    if (result) {
                                        update(googleOrder)
                                        subscriber.onNext(googleOrder!!.orderNo)
                                    } else {
                                        subscriber.onError(
                                            OSException(OSTools.getString("finish order fail"))
                                        )
                                    }
                                }

                                override fun handleOnError(e: Throwable?) {
                                    if (e is APIException) {
                                        // For a specific-risk API error, the local row is removed
                                        // before the error is passed on. Any other error keeps the
                                        // row stored by onBillingSuccess.
                                        if (e.isSpecificRisk) {
                                            update(googleOrder)
                                        }
                                    }
                                    subscriber.onError(e)
                                }
                            })
                    }
                })
            observable
        }
    }

    /**
     * Converts the purchase into a GoogleOrder, passes it with googleOrder to
     * GoogleOrderUtils.acquireGoogleApart, and then stores googleOrder with replaceOrder. A null
     * googleOrder means nothing is written.
     */
    private fun update(googleOrder: GoogleOrder?, purchase: Purchase) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, googleOrder, purchase)
        } else {
            val order: GoogleOrder = GoogleOrderUtils.input(purchase)
            val dao: GoogleOrderDao = GoogleOrderDaoImpl()
            if (googleOrder != null) {
                GoogleOrderUtils.acquireGoogleApart(googleOrder, order)
                dao.replaceOrder(googleOrder)
            }
        }
    }

    /**
     * Rows are deleted by productId, not by order number. A null order is ignored.
     */
    internal fun update(googleOrder: GoogleOrder?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, googleOrder)
        } else {
            val dao: GoogleOrderDao = GoogleOrderDaoImpl()
            if (googleOrder != null) {
                dao.deleteOrderByProductId(googleOrder.productId)
            }
        }
    }

    /**
     * Shared by every instance. While it is null, each method runs its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
