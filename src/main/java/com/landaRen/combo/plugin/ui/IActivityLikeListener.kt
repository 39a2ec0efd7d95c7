package com.landaren.combo.plugin.ui

import android.content.Intent

/** The activity events a UI event passes on (back, result, destroy). */
interface IActivityLikeListener {
    fun onBackPressed() {}
    fun onDestroyed() {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

/** Ignores every event; subclasses override what they handle. */
open class DefaultActivityLikeListener : IActivityLikeListener
