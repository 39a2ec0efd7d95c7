/*
 * Builds a parameterless callback that asks the shared order-retry singleton to retry pending
 * orders.
 */
package com.torvinor.forMDKOS.lifecycle.implementation

import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry

object GoogleChannelAppLifecycleOnAppForward :
    Function0<Unit> {

    override fun invoke() {
        GoogleOrderRetry.INSTANCE.retry()
    }

}
