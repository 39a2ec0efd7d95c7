package com.landaren.combo.ad

import android.content.Context
import android.os.Bundle

import com.landaren.combo.interf.IComboModuleInterfaceRoot

/**
 * ad report interface
 * */
interface IAdReport : IComboModuleInterfaceRoot {

    /**
     * Operation names whose values differ from the constant names. For example, LOG_EVENT is
     * "track_event" and SET_COLLECTION_ENABLE is "set_analytics_collection_enabled".
     */
    object InvokeName {
        const val LOG_EVENT = "track_event"
        const val SET_COLLECTION_ENABLE = "set_analytics_collection_enabled"
        const val SET_DEFAULT_PARAMETERS = "set_default_event_parameters"
        const val SET_USER_PROPERTY = "set_user_property"
        const val SET_USER_ID = "set_user_id"
    }

    /**
     * Initializes the analytics instance
     */
    fun initAnalysis(context: Context)

    /**
     * Report event to the analysis server
     * [key] operate name
     * [bundle] extra parameters
     * */
    fun logEvent(key: String, bundle: Bundle)

    /**
     * Configure default event parameters on the analysis server
     * [bundle]
     */
    fun setDefaultEventParameters(bundle: Bundle?)

    /**
     * Configure user property on the analysis server
     * */
    fun setUserProperty(key: String, value: String)

    /**
     * Configure user id on the analysis server
     * */
    fun setUserId(id: String)

    /**
     * Enable collection on the analysis server
     * */
    fun setCollectionEnable(enable: Boolean)
}
