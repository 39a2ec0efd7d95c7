package com.torvinor.forMDKOS.lifecycle.abstraction

/**
 * Channel hook for the game activity's lifecycle.
 */
interface IActivityLifecycle {
    fun onDestroy()
}
