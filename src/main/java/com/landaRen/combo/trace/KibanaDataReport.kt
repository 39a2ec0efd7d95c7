package com.landaren.combo.trace

import android.content.Context
import java.text.SimpleDateFormat
import java.util.TimeZone

const val KIBANA_DEV = "https://dev-report.example/"
const val KIBANA_CHINA = "https://report-cn.example/"
const val KIBANA_DEV_OS = "https://dev-report-intl.example/"
const val KIBANA_OS = "https://report-intl.example/"

/**
 * The literal 'Z' is only accurate because the zone is set to GMT.
 */
val mTimestampDataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

val mRecordLogTimeDataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}

/**
 * Must be set before any SingleDataEntity is constructed.
 */
lateinit var applicationContext: Context
