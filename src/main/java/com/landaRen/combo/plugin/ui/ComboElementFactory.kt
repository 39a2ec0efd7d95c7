/*
 * Builds ComboElements, optionally wrapping the invocation in a time throttle that drops calls
 * arriving too soon after the last accepted one.
 */
package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {

    /**
     * 通过基础类来设置UI相关信息
     *
     * @param id ID
     * @param invocation invocation
     * @param throttling 节流时间，避免多次激活。如果不需要节流传入0，默认节流500ms，也就是0.5秒
     *
     */
    @JvmOverloads
    fun baseElement(
        id: String,
        invocation: (JSONObject, INormalCallback?) -> Unit,
        text: String,
        visible: Boolean,
        hintText: String?,
        throttling: Long = 500L,
    ): ComboElement {
        return ComboElement(id).apply {
            if (throttling == 0L) {
                this.invocation = invocation
            } else {
                // Each built element captures its own variable, so elements throttle
                // independently; starting at 0 lets the first call run.
                var nextInvocationTime = 0L
                this.invocation = { params, callback ->
                    val currentTime = System.currentTimeMillis()
                    if (currentTime < nextInvocationTime) {
                        LogUtils.e("repeat calling invocation with id [$id]")
                    } else {
                        // The window counts only from accepted calls. With 500 ms, calls at t,
                        // t+300 and t+600 run the first and third, while t+300 is logged and
                        // dropped without calling its callback.
                        nextInvocationTime = currentTime + throttling
                        invocation(params, callback)
                    }
                }
            }
            this.text = text
            this.visible = visible
            this.hintText = hintText
        }
    }
}
