/*
 * Builds a parameterless callback that shuts down the shared in-app billing agent singleton.
 */
package com.torvinor.forMDKOS.lifecycle.implementation

import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent

object GoogleChannelActivityLifecycleOnDestroy :
    Function0<Unit> {

    override fun invoke() {
        GoogleIABAgent.INSTANCE.destroy()
    }

}
