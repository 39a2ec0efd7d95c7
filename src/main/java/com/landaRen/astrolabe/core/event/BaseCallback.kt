package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.network.ICallback

/** An upload's outcome as two lambdas: the server's answer, or the error and its exception. */
class BaseCallback(
    private val success: (String) -> Unit,
    private val failure: (String, Exception?) -> Unit
) : ICallback {
    override fun onSuccess(msg: String) = success(msg)

    override fun onFail(err: String, throwable: Exception?) = failure(err, throwable)

    companion object {
        /** Only logs the outcome. */
        val easyLogCallback = BaseCallback(
            { log.i("BaseCallback", "report success: $it") },
            { err, e -> log.e("BaseCallback", "report failed: $err", e) }
        )
    }
}
