package com.landaren.combo.tracer.db

import com.torvinor.framework.module.report.db.EventStore

/** Store of the SDK's trace events until TraceReportWorker uploads them. */
internal object TraceEventDao : EventStore("combo_trace_events.db")
