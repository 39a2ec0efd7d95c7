/*
 * Supplies the Google-specific parts of the pay flow: a GooglePayClient filled from PayData,
 * strategies that fetch product info and product lists, and the display of in-app promotional
 * messages. Each override first asks the hotfix director whether its slot, 0 to 3, is redirected.
 * If so, it hands over its arguments and returns whatever the director produces, cast to the
 * expected type. The promotional-message subscriber checks a second director with its own slots 0
 * and 1, so its success and error handlers can be replaced apart from the outer method.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.forMDKOS.data.PayData
import com.torvinor.openapi.ComboApplication
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.PromotionalMessageCallback
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.module.pay.action.AbstractPayClient
import com.dalvivex.sdk.platform.module.pay.action.IGetProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.action.IGetProductListStrategy
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleShowInAppMessage
import com.dalvivex.sdk.platform.module.pay.google.core.GetGoogleProductInfoStrategy
import com.dalvivex.sdk.platform.module.pay.google.core.GetGoogleProductListStrategy
import com.dalvivex.sdk.platform.module.pay.google.core.GooglePayClient
import com.torvinor.framework.utils.ComboLog

class GooglePayModule : AbstractPayModule() {

    companion object {
        // Set by the hotfix runtime to redirect calls
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
        /**
         * Separate director for the promotional-message subscriber: its slot 0 covers the success
         * handler and its slot 1 the error handler.
         */
        @JvmField
        var promotionalMessageDirector: RuntimeDirector? = null
    }

    override fun getPayClient(
        payData: PayData,
        payCallback: PayCallback
    ): AbstractPayClient {
        val director = runtimeDirector
        return if (director != null && director.isRedirect(0)) {
            // The cast throws ClassCastException unless the redirected code returns an
            // AbstractPayClient, so a patch must produce that type.
            director.invocationDispatch(
                0,
                this,
                payData,
                payCallback
            ) as AbstractPayClient
        } else {
            // Fields are copied one to one from PayData, except that gameProductId becomes
            // productId; payCallback is attached as the client's callback.
            GooglePayClient().also {
                it.amount = payData.amount
                it.productName = payData.productName
                it.productId = payData.gameProductId
                it.currency = payData.currency
                it.productDesc = payData.productDesc
                it.orderId = payData.orderId
                // notifyUrl is filled from encodeOrder, and expend from expand, as they stand
                // with no checks.
                it.notifyUrl = payData.encodeOrder
                it.expend = payData.expand
                it.callback = payCallback
            }
        }
    }

    override fun getProductInfoStrategy(
        productList: List<String>,
        callback: GetProductInfosCallback
    ): IGetProductInfoStrategy {
        val director = runtimeDirector
        return if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(
                1,
                this,
                productList,
                callback
            ) as IGetProductInfoStrategy
        } else {
            // A new strategy is built on every call, holding the requested product ids and the
            // callback.
            GetGoogleProductInfoStrategy(productList, callback)
        }
    }

    override fun getProductListStrategy(
        productList: List<String>,
        callback: ProductPriceCallback
    ): IGetProductListStrategy {
        val director = runtimeDirector
        return if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(
                2,
                this,
                productList,
                callback
            ) as IGetProductListStrategy
        } else {
            GetGoogleProductListStrategy(productList, callback)
        }
    }

    override fun showPromotionalMessage(callback: PromotionalMessageCallback) {
        val director = runtimeDirector
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, callback)
        } else {
            // dataMap is created once per call and captured by both subscriber handlers, so
            // success and failure are reported into the same map.
            val dataMap = KibanaDataReportUtils.create()
            GoogleIABAgent.INSTANCE.showInAppMessages(
                ComboApplication.getCurrentActivity(),
                GoogleShowInAppMessage(3).apply {
                    messageResponse.subscribe(object : NoContextSubscriber<Number?>() {
                        override fun call(code: Number?) {
                            // Narrows the boxed Number to Int; a null code throws
                            // NullPointerException here, before anything is reported.
                            call(code!!.toInt())
                        }

                        fun call(code: Int) {
                            val director = promotionalMessageDirector
                            if (director != null && director.isRedirect(0)) {
                                // The subscriber itself, not the module, is passed as the target.
                                director.invocationDispatch(0, this, code)
                            } else {
                                KibanaDataReportUtils.handleMessage(
                                    dataMap,
                                    "Showing promotional message succeed | code $code"
                                )
                                // Only code 2 leads to navigateToStore; for example, code 0 or 1
                                // is reported as success and ends in noActionNeeded.
                                when (code) {
                                    2 -> callback.navigateToStore()
                                    else -> callback.noActionNeeded()
                                }
                            }
                        }

                        override fun handleOnError(throwable: Throwable) {
                            val director = promotionalMessageDirector
                            if (director != null && director.isRedirect(1)) {
                                director.invocationDispatch(1, this, throwable)
                            } else {
                                KibanaDataReportUtils.handleThrowable(
                                    dataMap,
                                    throwable,
                                    "Showing promotional message failed | "
                                )
                                ComboLog.e("Showing promotional message failed", throwable)
                                // The callback gets a fixed message, while the throwable goes only
                                // to the report and the log.
                                callback.onError("Showing promotional message failed | An error occurred")
                            }
                        }
                    })
                }
            )
        }
    }
}
