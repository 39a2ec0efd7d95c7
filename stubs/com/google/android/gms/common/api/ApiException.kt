/* Stand-in for Play services' ApiException: a failure with a status code. */
package com.google.android.gms.common.api

open class ApiException(val statusCode: Int, message: String? = null) : Exception(message ?: "status $statusCode")
