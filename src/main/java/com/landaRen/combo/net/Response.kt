package com.landaren.combo.net

/** An HTTP answer with its body converted to T (null when the body was empty). */
class Response<T>(val code: Int, val headers: Map<String, List<String>>, val body: T?) {
    val isSuccessful: Boolean get() = code in 200..299
}
