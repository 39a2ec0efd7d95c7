/*
 * Extends the common info module so that entering a game first does the usual handling and then,
 * only when game data is present, reruns Google orders through GoogleOrderRetry. When the hotfix
 * director redirects slot 0, it takes over the whole call instead.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.module.platform.data.GameData
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry

class GoogleChannelInfoModule : CommonInfoModule() {

    companion object {
        // Set by the hotfix runtime to redirect calls
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun enterGame(gameData: GameData?) {
        val runtimeDirector = GoogleChannelInfoModule.runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, gameData)
        } else {
            super.enterGame(gameData)
            if (gameData != null) {
                GoogleOrderRetry.INSTANCE.retry()
            }
        }
    }
}
