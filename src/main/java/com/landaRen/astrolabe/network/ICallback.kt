package com.landaren.astrolabe.network

/** The outcome of one upload. */
interface ICallback {
    fun onSuccess(msg: String)

    fun onFail(err: String, throwable: Exception?)
}
