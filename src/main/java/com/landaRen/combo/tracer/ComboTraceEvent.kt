/*
 * Base type holding an action's id, name, type, stage and fail code.
 */
package com.landaren.combo.tracer

abstract class ComboTraceEvent(
    val actionId: Int,
    val actionName: String,
    val type: Int,
    val stage: Int,
    val failCode: String = ""
)
