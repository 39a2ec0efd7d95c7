/*
 * Starts a BillingClient connection, holds callbacks until setup finishes or the service
 * disconnects, and retries failed connections with a growing delay. Callbacks waiting on the
 * connection are stored in one list under the instance lock. They run once, then the list is
 * cleared. Retries run on a single background thread that sleeps before it calls connect again.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.os.SystemClock
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.landaRen.support.utils.LogUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 谷歌启动器
 */
class GoogleStartConnect : BillingClientStateListener {

    /**
     * Callbacks get the client whether or not setup succeeded, so they must check its state
     * themselves.
     */
    var callbacks = mutableListOf<((BillingClient) -> Unit)?>()

    /**
     * Set by both connect overloads, and read by syncCallback and reconnect, which assume a
     * connect call came first.
     */
    private lateinit var billingClient: BillingClient

    /**
     * With one worker and an unbounded queue, reconnect attempts run one at a time in submission
     * order.
     */
    var pool: ExecutorService = ThreadPoolExecutor(
        1, 1, 0L, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(), ThreadPoolExecutor.DiscardPolicy()
    )

    private val originalInterval = 5000L

    private var interval = originalInterval

    /**
     * Skips startConnection while the client is connected or connecting, so repeated retries do
     * not start overlapping connections.
     */
    fun connect(billingClient: BillingClient) {
        this.billingClient = billingClient
        if (billingClient.connectionState != BillingClient.ConnectionState.CONNECTED && billingClient.connectionState != BillingClient.ConnectionState.CONNECTING) {
            LogUtils.d("BillingClient Start connection...")
            billingClient.startConnection(this)
        }
    }

    fun connect(billingClient: BillingClient, callback: ((billingClient: BillingClient) -> Unit)?) {
        this.billingClient = billingClient
        synchronized(this){
            // A CONNECTING client also triggers the callback right away, before setup has
            // finished.
            if(billingClient.connectionState == BillingClient.ConnectionState.CONNECTED || billingClient.connectionState == BillingClient.ConnectionState.CONNECTING){
                callback?.invoke(billingClient)
            }else{
                callback?.let {
                    callbacks.add(it)
                }
                LogUtils.d("BillingClient wait connection...")
                billingClient.startConnection(this)
            }
        }
    }

    /**
     * Schedules a retry and also releases waiting callbacks, so they are not held until the retry
     * succeeds.
     */
    override fun onBillingServiceDisconnected() {
        LogUtils.d("onBillingServiceDisconnected ")
        reconnect()
        syncCallback()
    }


    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onBillingSetupFinished  $responseCode $debugMessage")
        // Callbacks are flushed before the retry decision, so they run on both success and
        // failure.
        syncCallback()
        if(responseCode != BillingClient.BillingResponseCode.OK){
            reconnect()
        } else {
            // Resets the backoff so the next disconnect starts again at a 5000 ms wait.
            interval = originalInterval
        }
    }

    private fun syncCallback(){
        synchronized(this){
            callbacks.forEach {
                it?.invoke(billingClient)
            }
            callbacks.clear()
        }
    }

    private fun reconnect() {
        pool.submit(object : Runnable {
            override fun run() {
                SystemClock.sleep(interval)
                connect(billingClient)
                // The delay grows by 5000 ms after each attempt: successive failures wait 5000,
                // then 10000, then 15000 ms.
                interval += originalInterval
            }
        })
    }

}
