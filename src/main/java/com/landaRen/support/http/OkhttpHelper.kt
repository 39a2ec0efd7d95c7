package com.landaRen.support.http

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** The OkHttp client of the platform's API services, with the interceptors added to all of them. */
object OkhttpHelper {
    private val interceptors = CopyOnWriteArrayList<Interceptor>()
    private var keepAliveSeconds = 300
    private var client: OkHttpClient? = null

    @JvmStatic
    @Synchronized
    fun getClient(): OkHttpClient = client ?: OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(5, keepAliveSeconds.toLong(), TimeUnit.SECONDS))
        .apply { interceptors.forEach { addInterceptor(it) } }
        .build().also { client = it }

    /** Adds the interceptor to the clients built from now on. */
    @JvmStatic
    @Synchronized
    fun addOkHttpClientsInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
        client = null
    }

    @JvmStatic
    @Synchronized
    fun resetKeepAliveConnectTime(seconds: Int) {
        keepAliveSeconds = seconds
        client = null
    }
}
