/*
 * Retries unfinished Google in-app purchases by combining what Google Play reports as owned with
 * the orders kept in the local database, then driving each order through GoogleOrderFinish. retry
 * starts the chain: queryOrders zips the offline purchase query with the cached-order load, and
 * mergeAllGoogleOrder joins the two lists. finishUncompletedOrder then subscribes one finish
 * stream per order. All streams of one run share a single CompositeSubscription and a list of
 * successful product ids, which endRetry uses to unsubscribe, destroy the finish helpers and
 * delete the succeeded orders from the database.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.dao.GoogleOrderDao
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.BusinessDataReportClient
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayRetryScene
import com.dalvivex.sdk.platform.constants.Scene
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQueryPurchase
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Single shared instance, held by GoogleOrderRetryHolder and exposed as INSTANCE; the private
 * constructor keeps callers from creating another.
 */
class GoogleOrderRetry private constructor() {
    /**
     * Each call builds its own subscription set, so two calls run as independent retries over the
     * same database.
     */
    fun retry() {
        finishOrder()
    }

    private fun finishOrder() {
        finishOrder(BillingClient.SkuType.INAPP)
    }

    private fun finishOrder(skuType: String) {
        // Holds every subscription of this run, including the inner purchase query added in
        // fetchGooglePurchasesOffline; endRetry clears it once the last order's stream completes.
        val compositeSubscription = CompositeSubscription()
        val retryAgent: GoogleIABAgent = GoogleIABAgent.INSTANCE
        compositeSubscription.add(
            queryOrders(skuType, compositeSubscription, retryAgent).observeOn(
                Schedulers.io()
            ).subscribe(object : NoContextSubscriber<List<GoogleOrder>>() {
                // Called once with the merged list, after both the purchase query and the cache
                // load have emitted.
                override fun call(orders: List<GoogleOrder>) {
                    LogUtils.d(" all google merged order list $orders")
                    finishUncompletedOrder(orders, compositeSubscription, retryAgent)
                }
            }))
    }

    private fun queryOrders(
        skuType: String,
        compositeSubscription: CompositeSubscription,
        retryAgent: GoogleIABAgent
    ): Observable<List<GoogleOrder>> {
        // zip pairs the first emission of each source, so the merge waits for both the Google
        // query and the database read.
        return Observable.zip(
            fetchGooglePurchasesOffline(
                skuType,
                compositeSubscription,
                retryAgent
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn(object : Func1<Throwable, List<Purchase>?> {
                    // A failed Google query becomes an empty list, so the merge still returns
                    // every cached order and those are still retried.
                    override fun call(e: Throwable): List<Purchase>? {
                        return listOf()
                    }
                }),
            loadCachedOrders(skuType).observeOn(
                Schedulers.io()
            ).subscribeOn(Schedulers.io()),
            object : Func2<List<Purchase>?, List<GoogleOrder>?, List<GoogleOrder>> {
                override fun call(
                    purchaseList: List<Purchase>?,
                    cacheOrders: List<GoogleOrder>?
                ): List<GoogleOrder> {
                    LogUtils.d("google cached order list $cacheOrders")
                    LogUtils.d("purchaseList: $purchaseList")
                    // Purchases are converted to GoogleOrder first so they can be compared field
                    // by field with the cached rows.
                    val mergedGooglePurchase = transformPurchase(purchaseList!!)
                    LogUtils.d("google transform purchase list $mergedGooglePurchase")

                    return mergeAllGoogleOrder(mergedGooglePurchase, cacheOrders)
                }
            }
        )
    }

    /**
     * Converts each Purchase one to one through GoogleOrderUtils.input and keeps the input order;
     * an empty list gives an empty result.
     */
    private fun transformPurchase(purchaseList: List<Purchase>): List<GoogleOrder> {
        val result: MutableList<GoogleOrder> = ArrayList()
        for (purchase in purchaseList) {
            result.add(GoogleOrderUtils.input(purchase))
        }
        return result
    }

    /**
     * For INAPP it reads product types "1" and "0" in parallel and concatenates them; any other
     * sku type reads "2". A failing read becomes an empty list instead of an error.
     */
    private fun loadCachedOrders(skuType: String): Observable<List<GoogleOrder>?> {
        val dao: GoogleOrderDao = GoogleOrderDaoImpl()

        if (TextUtils.equals(BillingClient.SkuType.INAPP, skuType)) {
            return rx.Observable.zip(
                Observable.create(
                    Observable.OnSubscribe<List<GoogleOrder>?> { subscriber ->
                        subscriber.onNext(
                            dao.getAllOrderByProductType(
                                "1"
                            )
                        )
                    }
                ).subscribeOn(Schedulers.newThread()).onErrorReturn(
                    Func1<Throwable, List<GoogleOrder>?> { listOf<GoogleOrder>() }),
                Observable.create(
                    Observable.OnSubscribe<List<GoogleOrder>?> { subscriber ->
                        subscriber.onNext(
                            dao.getAllOrderByProductType(
                                "0"
                            )
                        )
                    }
                ).subscribeOn(Schedulers.newThread()).onErrorReturn(
                    Func1<Throwable, List<GoogleOrder>?> { listOf<GoogleOrder>() }),
                object :
                    Func2<List<GoogleOrder>?, List<GoogleOrder>?, List<GoogleOrder>?> {
                    override fun call(
                        list1: List<GoogleOrder>?,
                        list2: List<GoogleOrder>?
                    ): List<GoogleOrder> {
                        // Either list may be null and is then skipped, so the result is never
                        // null; three rows for "1" and none for "0" give those three rows.
                        return ArrayList<GoogleOrder>().apply {
                            list1?.let { addAll(it) }
                            list2?.let { addAll(it) }
                        }
                    }
                })
        } else {
            return Observable.create(
                Observable.OnSubscribe<List<GoogleOrder>?> { subscriber ->
                    subscriber.onNext(
                        dao.getAllOrderByProductType(
                            "2"
                        )
                    )
                }
            ).subscribeOn(Schedulers.io()).onErrorReturn(
                Func1<Throwable, List<GoogleOrder>?> { listOf<GoogleOrder>() })
        }
    }

    /**
     * Returns every purchase order followed by the cached orders that no purchase matched.
     * Example: purchases A(orderNo x) and B(token t) against cached C(orderNo x), D(token t) and E
     * give [A, B, E], after acquire is called for A with C and for B with D.
     */
    private fun mergeAllGoogleOrder(
        mergedGooglePurchase: List<GoogleOrder>,
        cacheOrders: List<GoogleOrder>?
    ): List<GoogleOrder> {
        val mergedOrders: MutableList<GoogleOrder> = ArrayList()
        for (order: GoogleOrder in mergedGooglePurchase) {
            // An empty orderNo on the purchase side disables that test, so two empty order numbers
            // never count as a match; googleOrderNo and purchaseToken are guarded the same way
            // below.
            val hasOrderId = !TextUtils.isEmpty(order.orderNo)
            if (cacheOrders != null) {
                for (order2 in cacheOrders) {
                    // same order when order no, google order no or purchase token matches
                    if (hasOrderId && TextUtils.equals(order2.orderNo, order.orderNo)
                        || !TextUtils.isEmpty(order.googleOrderNo) && TextUtils.equals(
                            order2.googleOrderNo,
                            order.googleOrderNo
                        )
                        || !TextUtils.isEmpty(order.purchaseToken) && TextUtils.equals(
                            order2.purchaseToken,
                            order.purchaseToken
                        )
                    ) {
                        updateOrder(order, order2)
                        mergedOrders.add(order2)
                        // Only the first matching cached order is used for each purchase.
                        break
                    }
                }
            }
        }
        val mergedCachedOrders: MutableList<GoogleOrder> = ArrayList()
        if (cacheOrders != null) {
            for (order1 in cacheOrders) {
                // contains relies on GoogleOrder equality; a cached order already matched by a
                // purchase is left out, so the same order is not listed twice.
                if (!mergedOrders.contains(order1)) {
                    mergedCachedOrders.add(order1)
                }
            }
        }
        return mergedGooglePurchase + mergedCachedOrders
    }


    private fun updateOrder(order: GoogleOrder, acquiredOrder: GoogleOrder) {
        GoogleOrderUtils.acquire(order, acquiredOrder)
    }

    /**
     * finish uncompleted orders，will delete orders after being completed
     *
     * @param orders               uncompleted order list
     * @param compositeSubscription user query google order subscription
     * @param retryAgent           Google IAB agent
     */
    private fun finishUncompletedOrder(
        orders: kotlin.collections.List<GoogleOrder>,
        compositeSubscription: rx.subscriptions.CompositeSubscription,
        retryAgent: GoogleIABAgent
    ) {
        // Shared by all subscribers of this run and read by endRetry, which destroys every
        // GoogleOrderFinish created here.
        val googleOrderFinishList: MutableList<GoogleOrderFinish> = ArrayList()
        // Collects productId rather than orderNo, so endRetry deletes the cached rows by product
        // id.
        val succeedOrderIdList: MutableList<String?> = ArrayList()

        // With an empty list no stream is subscribed, so endRetry is never reached and nothing is
        // deleted.
        for (i in orders.indices) {
            val order: GoogleOrder = orders[i]
            // Each order gets its own report client, so start and end events carry that order's
            // product, transaction id and the game config.
            val reportClient = BusinessDataReportClient()

            reportClient.setData(
                "productId" to (order.productId ?: ""),
                "productType" to (order.productType ?: ""),
                "txid" to (order.orderNo ?: ""),
                "scene" to PayRetryScene.PayRetryStart.name,
                "region" to SdkConfig.getInstance().gameConfig.region,
                "uid" to SdkConfig.getInstance().gameConfig.roleId,
                "game" to SdkConfig.getInstance().gameConfig.gameKey
            )

            reportClient.reportStarting(PayRetryScene.PayRetryStart.name, "pay retry start")


            val googleOrderFinish = GoogleOrderFinish(reportClient, Scene.PayRetry)
            googleOrderFinishList.add(googleOrderFinish)

            // true is passed for every retry; the stream emits whether the order was finished.
            val subscription = googleOrderFinish.selectFinish(retryAgent, order, true)
                .observeOn(Schedulers.io())
                .subscribe(object : NoContextSubscriber<Boolean>() {
                    override fun call(isFinishedOrder: Boolean) {
                        LogUtils.w("$order finish $isFinishedOrder")
                        val scene = PayRetryScene.PayRetryEnd.name

                        if (isFinishedOrder) {
                            reportClient.reportSuccess(
                                scene,
                                "Retrying order succeed",
                                isFinishedOrder.toString(),
                                order.toString()
                            )
                            // Only a true result queues deletion; a false result or an error
                            // leaves the stored order in place.
                            succeedOrderIdList.add(order.productId)
                        } else {
                            reportClient.reportFailure(
                                scene,
                                null,
                                "Retrying order failed",
                                order.toString()
                            )
                        }
                    }

                    override fun handleOnError(throwable: Throwable) {
                        reportClient.reportFailure(
                            PayRetryScene.PayRetryEnd.name,
                            throwable,
                            "Retrying order failed",
                            order.toString()
                        )
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // The loop index captured for this order tells endRetry whether this was
                        // the last order.
                        endRetry(
                            i,
                            orders,
                            googleOrderFinishList,
                            compositeSubscription,
                            succeedOrderIdList
                        )
                    }
                })
            compositeSubscription.add(subscription)
        }
    }


    /**
     * Acts only when the completing stream belongs to the last index; for three orders that is i
     * == 2. It then unsubscribes everything in the run, destroys each GoogleOrderFinish and
     * deletes the succeeded orders by product id.
     */
    private fun endRetry(
        i: Int,
        orders: List<GoogleOrder?>,
        googleOrderFinishList: List<GoogleOrderFinish?>,
        compositeSubscription: CompositeSubscription,
        succeedOrderpIdList: List<String?>
    ) {
        val dao: GoogleOrderDao = GoogleOrderDaoImpl()
        if (i == orders.size - 1) {
            // clear unsubscribes and empties the set, which also stops the inner purchase query
            // subscription.
            compositeSubscription.clear()
            for (finish in googleOrderFinishList) {
                finish?.destroy()
            }
            for (productId in succeedOrderpIdList) {
                dao.deleteOrderByProductId(productId)
            }
        }
    }

    /**
     * Wraps the agent's offline purchase query as an Observable and forwards its purchase list or
     * error to the subscriber.
     */
    private fun fetchGooglePurchasesOffline(
        skuType: String,
        compositeSubscription: CompositeSubscription,
        retryAgent: GoogleIABAgent
    ): Observable<List<Purchase>?> {
        return Observable.create(
            Observable.OnSubscribe<List<Purchase>?> { subscriber ->
                val queryPurchases = GoogleQueryPurchase(skuType)
                val sub = queryPurchases.purchases.subscribeOn(Schedulers.io())
                    .subscribe(object : NoContextSubscriber<List<Purchase>?>() {
                        override fun call(purchaseList: List<Purchase>?) {
                            subscriber.onNext(purchaseList)
                        }

                        override fun handleOnError(throwable: Throwable?) {
                            subscriber.onError(throwable)
                        }
                    })
                // Adding the inner subscription lets endRetry's clear cancel it.
                compositeSubscription.add(sub)
                // The query is started only after the listener is subscribed, so a result
                // delivered for this query object reaches the outer subscriber.
                retryAgent.queryPurchasesOffline(queryPurchases)
            })
    }

    /**
     * Holds the one GoogleOrderRetry instance, created when this object is first accessed.
     */
    object GoogleOrderRetryHolder {
        val holder: GoogleOrderRetry = GoogleOrderRetry()
    }

    companion object {
        val INSTANCE: GoogleOrderRetry = GoogleOrderRetryHolder.holder
    }
}
