package com.landaren.astrolabe.shenhe

/** How ShenHe stores and uploads: at most reportSize events every timeInterval ms to reportUrl. */
class ShenHeConfig private constructor(
    val area: String,
    val reportUrl: String,
    val reportSize: Int,
    val timeInterval: Long
) {
    class Builder {
        private var area = ""
        private var reportUrl = ""
        private var reportSize = 20
        private var timeInterval = 10_000L

        fun setArea(area: String) = apply { this.area = area }
        fun setReportUrl(url: String) = apply { this.reportUrl = url }
        fun build() = ShenHeConfig(area, reportUrl, reportSize, timeInterval)
    }
}

enum class Priority(val value: Int) {
    NORMAL(0), HIGH(1)
}

/** One stored event; id is its row once saved. */
class DBEvent(val content: String, val priority: Priority, val id: Long = 0)
