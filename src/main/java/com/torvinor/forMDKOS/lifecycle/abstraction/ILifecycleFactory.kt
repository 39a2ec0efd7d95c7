package com.torvinor.forMDKOS.lifecycle.abstraction

/**
 * Builds the channel's lifecycle hooks.
 */
interface ILifecycleFactory {
    fun createActivityLifecycle(): IActivityLifecycle

    fun createAppLifecycle(): IAppLifecycle
}
