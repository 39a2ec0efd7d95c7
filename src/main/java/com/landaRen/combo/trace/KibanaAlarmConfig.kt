package com.landaren.combo.trace

/** Which network results raise an alarm: failures (no HTTP code) and any code but 200. */
object KibanaAlarmConfig {
    fun needReport(httpCode: Int?, url: String): Boolean = httpCode == null || httpCode != 200
}
