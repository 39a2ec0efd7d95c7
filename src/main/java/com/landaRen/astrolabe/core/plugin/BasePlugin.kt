/*
 * Gives plugins shared wiring. setUp stores the context and dispatcher, and onEvent forwards each
 * event to that dispatcher with the plugin itself as sender.
 */
package com.landaren.astrolabe.core.plugin

import android.content.Context
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.event.IEventDispatch

abstract class BasePlugin : IPlugin {

    protected var context: Context? = null
    private var dispatch: IEventDispatch? = null

    override fun setUp(context: Context, dispatch: IEventDispatch) {
        this.context = context
        this.dispatch = dispatch
    }

    override fun onEvent(event: BaseEvent) {
        // Before setUp runs, dispatch is null, so the safe call drops the event silently.
        dispatch?.dispatch(this, event)
    }
}
