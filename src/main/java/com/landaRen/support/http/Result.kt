/*
 * Models the outcome of a request: Success carrying data, Error carrying a throwable, or Loading.
 */
package com.landaRen.support.http

sealed class Result<out R> {

    //success时返回数据
    data class Success<out T : Any?>(val data: T?) : Result<T>()

    //error时返回错误异常信息
    data class Error(val t: Throwable) : Result<Nothing>()

    object Loading : Result<Nothing>()

    override fun toString(): String {
        /**
         * The when covers every sealed subclass, so it needs no else branch.
         */
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[throwable=$t]"
            Loading -> "Loading"
        }
    }
}
