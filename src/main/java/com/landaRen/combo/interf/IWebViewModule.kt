/*
 * Contract for setting the volume used by web view content.
 */
package com.landaren.combo.interf

interface IWebViewModule : IComboModuleInterfaceRoot {
    fun setWebViewVolume(volume: Int)
}
