/*
 * Sends each dispatched event by itself. The event's payload is wrapped in a one-element JSON
 * array and posted to the event's URL through the shared RequestManager, and the event's own
 * callback gets the result.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.network.RequestManager
import org.json.JSONArray

class ReportEventDispatch : IEventDispatch {

    private val requestManager = RequestManager.instance

    override fun dispatch(plugin: BasePlugin, event: BaseEvent) {
        val jsonArray = JSONArray()
        jsonArray.put(event.getEvent())
        requestManager.buildInternalCall(event.getUrl(), jsonArray, event.baseCallback)
    }

    companion object {
        private const val TAG = "ReportEventDispatch"
    }
}
