package com.landaren.combo.net.rxadapter

/** A non-2xx HTTP answer met by an rx request. */
class HttpException(private val code: Int, message: String) : RuntimeException("HTTP $code $message") {
    fun code(): Int = code
}
