package com.landaren.combo.plugin.ui

/** The presenter side of a UI event: created on show, destroyed on close. */
interface IUILifecycle {
    fun needTraceUIStack(): Boolean = true
    fun onCreate()
    fun onDestroy()

    companion object {
        /** A lifecycle that does nothing and is kept off the UI stack. */
        @JvmField
        val NONE: IUILifecycle = object : IUILifecycle {
            override fun needTraceUIStack() = false
            override fun onCreate() = Unit
            override fun onDestroy() = Unit
        }
    }
}
