/* Stand-in for Play services' Task: an already finished result; listeners run on the main looper. */
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

open class Task<T>(private val value: T?, private val error: Exception? = null) {
    open val isSuccessful: Boolean get() = error == null
    open val exception: Exception? get() = error
    @Suppress("UNCHECKED_CAST")
    open val result: T get() = error?.let { throw RuntimeException(it) } ?: value as T

    /** Throws the failure as [type] when it is one, like the real getResult(Class). */
    open fun <X : Throwable> getResult(type: Class<X>): T {
        if (error != null && type.isInstance(error)) throw type.cast(error)!!
        return result
    }

    open fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }

    open fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (error == null) Handler(Looper.getMainLooper()).post { listener.onSuccess(value as T) }
        return this
    }
}
