/*
 * Keeps implementations registered at run time for each type and merges them with providers that
 * ServiceLoader finds; every call returns a new list.
 */
package com.landaren.android.excalibur

import java.util.ServiceLoader
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Service registry: injected implementations first, then those the class path declares through
 * META-INF/services (ServiceLoader).
 */
object Excalibur {
    private val injected = HashMap<Class<*>, CopyOnWriteArrayList<Any>>()

    @JvmStatic
    @Synchronized
    fun <T> injectService(type: Class<T>, service: T) {
        // Each call appends, so registering the same service twice lists it twice.
        injected.getOrPut(type) { CopyOnWriteArrayList() }.add(service as Any)
    }

    @JvmStatic
    @Synchronized
    fun <T> loadAll(type: Class<T>): MutableIterator<T> {
        val all = ArrayList<T>()
        injected[type]?.forEach { all.add(type.cast(it)) }
        // A new ServiceLoader on each call makes new provider instances every time.
        ServiceLoader.load(type, type.classLoader).forEach { all.add(it) }
        return all.iterator()
    }
}
