package com.landaren.combo.base

import com.landaren.combo.framework.ModulesManager

/**
 * A call's path "<module>_<function>", e.g. "launch_open_url" or "user_agreement_show", split
 * into the module name and the function name, with its params and index.
 */
data class InvokePath(
    val moduleName: String,
    val methodName: String,
    val params: String?,
    val index: Int
) {
    companion object {
        fun fromPath(path: String, params: String?, index: Int = -1): InvokePath {
            // Module names may hold "_" themselves: the longest loaded module name that starts
            // the path wins, else the text before the first "_".
            val module = ModulesManager.dispatchers().keys
                .filter { path.startsWith(it + "_") }
                .maxByOrNull { it.length }
                ?: path.substringBefore("_")
            return InvokePath(module, path.removePrefix(module).removePrefix("_"), params, index)
        }
    }
}
