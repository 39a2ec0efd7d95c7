/*
 * Adapts ICallback to one-argument hooks: a response passes on only its body, a failure only its
 * throwable, and the call object is dropped.
 */
package com.landaren.combo.net

abstract class CommonCallback<T> : ICallback<T> {

    companion object {
        /**
         * Shared no-op instance that ignores every response and failure.
         */
        val EMPTY: CommonCallback<Any> = object : CommonCallback<Any>() {
            override fun onFailure(t: Throwable) {
            }

            override fun onResponse(response: Any?) {
            }
        }
    }

    override fun onResponse(call: ICall<T>, response: Response<T>) {
        onResponse(response.body)
    }

    override fun onFailure(call: ICall<T>, t: Throwable) {
        onFailure(t)
    }

    abstract fun onResponse(response: T?)
    abstract fun onFailure(t: Throwable)
}
