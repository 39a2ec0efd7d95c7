/*
 * Holds crash-plugin settings. Callers set fields on a mutable Builder and call build, which
 * copies each field through the private constructor into read-only properties. Editing the builder
 * later does not change a config that is already built. By default reporting and both crash
 * handlers are on, uploadDelay is 5000, the crash directory is empty and there is no callback.
 */
package com.landaren.astrolabe.crash_plugin

class CrashConfig private constructor(builder: Builder) {
    val enableReport: Boolean = builder.enableReport
    val crashDir: String = builder.crashDir
    val uploadDelay: Long = builder.uploadDelay
    val enableJavaCrashHandler: Boolean = builder.enableJavaCrashHandler
    val enableNativeCrashHandler: Boolean = builder.enableNativeCrashHandler
    val enableUnityDoubleUploadLogic: Boolean = builder.enableUnityDoubleUploadLogic
    val crashCallBack: CrashCallback? = builder.crashCallBack

    class Builder {
        var enableReport = true
        var crashDir: String = ""
        var uploadDelay: Long = 5000
        var enableJavaCrashHandler: Boolean = true
        var enableNativeCrashHandler: Boolean = true
        var enableUnityDoubleUploadLogic: Boolean = true
        var crashCallBack: CrashCallback? = null

        fun build(): CrashConfig {
            return CrashConfig(this)
        }

    }

}
