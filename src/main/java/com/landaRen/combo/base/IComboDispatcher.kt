package com.landaren.combo.base

/**
 * A module's entry for the game's calls: invoke answers later through the callback chain under
 * index, invokeReturn answers at once.
 */
interface IComboDispatcher {
    fun invoke(functionName: String, params: String?, index: Int)

    fun invokeReturn(functionName: String, params: String?): String?
}
