/* Stand-ins for Play services' availability exceptions. */
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException(val errorCode: Int) : Exception()

class GooglePlayServicesRepairableException(val connectionStatusCode: Int, message: String?) : Exception(message)
