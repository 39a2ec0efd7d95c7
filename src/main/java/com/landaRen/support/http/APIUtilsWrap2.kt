/*
 * Turns a suspending call that returns a BaseResponse into a Result, covering success, a failed
 * retCode and a thrown error.
 */
package com.landaRen.support.http

import kotlinx.coroutines.CoroutineScope

suspend inline fun <T : Any> CoroutineScope.apiUtilsWrap2(crossinline call: suspend CoroutineScope.() -> BaseResponse): Result<T> =
    try {
        val response = call()
        if (response.isSuccess()) {
            Result.Success(response.data as T)
        } else {
            Result.Error(APIException(response.retCode, response.toast))
        }
    } catch (e: Throwable) {
        // Anything thrown inside the call becomes an Error instead of propagating.
        Result.Error(e)
    }
