package com.landaren.combo.framework

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells observers when the whole app goes to the foreground or the background (ComboApplication
 * counts the started activities).
 */
object LifecycleObservable {

    interface ApplicationLifecycleCallback {
        fun onForeground()

        fun onBackground()
    }

    private val callbacks = CopyOnWriteArrayList<ApplicationLifecycleCallback>()

    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        callbacks.add(callback)
    }

    fun invokeApplicationForeground() {
        callbacks.forEach { it.onForeground() }
    }

    fun invokeApplicationBackground() {
        callbacks.forEach { it.onBackground() }
    }
}
