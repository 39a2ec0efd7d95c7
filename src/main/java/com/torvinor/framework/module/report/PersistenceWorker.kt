package com.torvinor.framework.module.report

import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.support.base.utils.AESUtils
import com.landaren.combo.config.ConfigCenter

/**
 * Writes each report event, encrypted, to the store on its own thread; above the limit (default 500)
 * the oldest share (default 10%) is deleted first. Limits come from the prod config.
 */
object PersistenceWorker {

    const val PERSISTENCE = 1

    var persistenceLimitation = 500
    var deprecatedPercentage = 10
    private lateinit var sHandler: PersistenceHandler

    fun init() {
        val handlerThread = HandlerThread("report-persistence-thread")
        handlerThread.start()
        sHandler = PersistenceHandler(handlerThread, handlerThread.looper)
        ConfigCenter.prodConfig().registerConfigReadyCallback(PersistenceConfigCallback())
    }

    fun recordEvent(event: String) {
        val message = Message.obtain()
        message.what = PERSISTENCE
        message.obj = MsgObject(AESUtils.encrypt(event))
        sHandler.sendMessage(message)
    }

    fun persistenceRecord(detail: String) {
        val insertedCount = ReportEventDao.count()
        if (insertedCount > persistenceLimitation) {
            ReportEventDao.deleteOldestEvents(insertedCount * deprecatedPercentage / 100)
        }
        ReportEventDao.insert(detail)
    }

    class MsgObject(var detail: String)
}
