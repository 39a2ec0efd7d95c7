package com.landaren.combo.bridge

/**
 * Holds the bridge that the game's engine side handed over when the game inited it.
 */
object TransferBridgeFactory {
    @Volatile
    private var bridge: ITransferBridge? = null

    fun setITransferBridge(transferBridge: ITransferBridge) {
        bridge = transferBridge
    }

    fun loadITransferBridge(): ITransferBridge {
        return bridge ?: throw IllegalStateException("no ITransferBridge: the game has not inited its bridge")
    }
}
