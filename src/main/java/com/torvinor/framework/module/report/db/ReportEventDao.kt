package com.torvinor.framework.module.report.db

/** Store of the game's report events until ReportWorker uploads them. */
object ReportEventDao : EventStore("combo_report_events.db")
