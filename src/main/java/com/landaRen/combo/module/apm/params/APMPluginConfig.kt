/*
 * Holds two mutable, nullable on/off flags, crash and gamelog, each defaulting to false.
 */
package com.landaren.combo.module.apm.params

data class APMPluginConfig(
    var crash: Boolean? = false,
    var gamelog: Boolean? = false
) {
}
