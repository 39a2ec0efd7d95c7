/*
 * Holds one UI element's id and display state; Gson skips the @Transient invocation, and several
 * setters are module-internal.
 */
package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

open class ComboElement(val id: String) {

    @Transient
    open var invocation: (JSONObject, INormalCallback?) -> Unit = { _, _ -> }
        internal set // 只允许外部获取，不允许外部修改

    open var text: String? = null

    open var visible: Boolean = false
        internal set

    open var hintText: String? = null
        internal set

    open var isChecked: Boolean = false
}
