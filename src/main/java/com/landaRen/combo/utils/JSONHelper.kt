/*
 * Converts between JSON text and objects through one shared Gson; fromJSON gives null for null
 * input.
 */
package com.landaren.combo.utils

import com.google.gson.Gson

/** JSON text to and from objects. */
object JSONHelper {
    private val gson = Gson()

    @JvmStatic
    fun toJSONString(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJSON(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
