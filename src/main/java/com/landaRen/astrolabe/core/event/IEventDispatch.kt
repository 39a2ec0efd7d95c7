/*
 * Contract for delivering a plugin's event; Astrolabe shares one implementation.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.plugin.BasePlugin

interface IEventDispatch {
    fun dispatch(plugin: BasePlugin, event: BaseEvent)
}
