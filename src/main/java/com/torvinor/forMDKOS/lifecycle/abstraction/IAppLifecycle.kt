package com.torvinor.forMDKOS.lifecycle.abstraction

/**
 * Channel hook for the app coming to the foreground.
 */
interface IAppLifecycle {
    fun onAppForward()
}
