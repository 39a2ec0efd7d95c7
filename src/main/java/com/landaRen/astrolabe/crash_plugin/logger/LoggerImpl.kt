/*
 * Each crash catcher log level maps to the same level of the log object.
 */
package com.landaren.astrolabe.crash_plugin.logger

import com.landaren.astrolabe.log.log
import xcrash.ILogger

/** Routes the crash catcher's logs to Astrolabe's logger. */
class LoggerImpl(private val logger: log) : ILogger {
    override fun d(tag: String, msg: String) = logger.d(tag, msg)

    override fun i(tag: String, msg: String) = logger.i(tag, msg)

    override fun w(tag: String, msg: String, t: Throwable?) = logger.w(tag, msg, t)

    /**
     * Errors still reach Logcat while logging is disabled, because log.e does not check the
     * switch.
     */
    override fun e(tag: String, msg: String, t: Throwable?) = logger.e(tag, msg, t)
}
