package com.landaren.combo.net

/** One request in flight. */
interface ICall<T> {
    val url: String
    fun cancel()
}
