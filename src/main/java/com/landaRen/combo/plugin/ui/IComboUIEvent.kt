package com.landaren.combo.plugin.ui

import android.content.Intent

/** One replaceable UI of the SDK, identified by its interface id. */
interface IComboUIEvent {
    fun updateUI(elements: List<ComboElement>)
    fun showUI()
    fun closeUI()
    fun elements(): List<ComboElement>
    fun eventId(): String
    fun onBackPressed()
    fun onDestroyed()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
