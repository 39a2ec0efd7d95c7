package com.dalvivex.sdk.platform.common

/** An error of the account or payment flow, with the code that the server or the store gave. */
class OSException(val code: Int, message: String?) : Exception(message) {
    constructor(message: String?) : this(-1, message)
}
