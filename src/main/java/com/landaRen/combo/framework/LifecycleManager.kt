package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

/**
 * Passes the game activity's lifecycle (as ActivityStatus) to every registered observer.
 */
object LifecycleManager {

    private val observable = object : Observable() {
        fun send(status: ActivityStatus) {
            setChanged()
            notifyObservers(status)
        }
    }

    fun registerActivityObserver(observer: Observer) {
        observable.addObserver(observer)
    }

    fun unregisterActivityObserver(observer: Observer) {
        observable.deleteObserver(observer)
    }

    fun notifyActivityStatus(status: ActivityStatus) {
        observable.send(status)
    }
}
