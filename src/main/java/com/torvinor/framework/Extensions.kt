package com.torvinor.framework

/** The number in this text, or 0 when it holds none. */
fun String?.toIntSafely(): Int = this?.trim()?.toIntOrNull() ?: 0
