package com.torvinor.framework.module.report

/** One stored and uploaded report event. */
class ReportEntity {
    var eventTime: String = ""
    var applicationId: Int = -1
    var applicationName: String = ""
    var msgId: String = ""
    var uploadContent: UploadContent? = null
}
