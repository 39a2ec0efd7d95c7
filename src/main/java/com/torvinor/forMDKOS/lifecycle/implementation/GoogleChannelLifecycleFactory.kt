/*
 * Supplies this channel's lifecycle hooks. Each hook sends its event to the SDK proxy singleton
 * with a fixed action object.
 */
package com.torvinor.forMDKOS.lifecycle.implementation

import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.torvinor.forMDKOS.lifecycle.abstraction.IActivityLifecycle
import com.torvinor.forMDKOS.lifecycle.abstraction.IAppLifecycle
import com.torvinor.forMDKOS.lifecycle.abstraction.ILifecycleFactory

/**
 * Google channel hooks: each event runs its Google action through the SDK proxy.
 */
class GoogleChannelLifecycleFactory : ILifecycleFactory {

    /**
     * Each call returns a new hook object with no state of its own.
     */
    override fun createActivityLifecycle(): IActivityLifecycle = object : IActivityLifecycle {
        override fun onDestroy() {
            MiHoYoSDKProxy.getInstance().onDestroy(GoogleChannelActivityLifecycleOnDestroy)
        }
    }

    override fun createAppLifecycle(): IAppLifecycle = object : IAppLifecycle {
        override fun onAppForward() {
            MiHoYoSDKProxy.getInstance().onAppForward(GoogleChannelAppLifecycleOnAppForward)
        }
    }
}
