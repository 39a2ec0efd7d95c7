/*
 * Holds the notice module's color constants, each stored as a Long value.
 */
package com.torvinor.module.notice.constants

/**
 * 颜色字段定义
 */
object Color {
    const val WHITE: Long = 0xFFFFFFFF
    const val WHITE_89888B: Long = 0xFF89888B
}
