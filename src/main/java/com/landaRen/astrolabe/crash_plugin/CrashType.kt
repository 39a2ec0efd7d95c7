/*
 * Marks which xCrash handler, Java or native, captured a crash.
 */
package com.landaren.astrolabe.crash_plugin

/**
 * 错误类型ENUM
 */
enum class CrashType {
    JAVA, NATIVE
}
