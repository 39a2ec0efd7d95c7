/*
 * Stores trace events in the database on a dedicated background thread, encrypting each one on the
 * caller's thread first. recordEvent wraps the ciphertext in a MsgObject and posts it to a Handler
 * whose single looper runs persistenceRecord for one message at a time, so trimming and inserting
 * never interleave. init must run before recordEvent, because sHandler is lateinit.
 */
package com.landaren.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.utils.AESUtils
import com.landaren.combo.tracer.db.TraceEventDao

/**
 * 持久化记录子线程
 * 每条埋点数据加密后写入磁盘，记录数超过上限(默认500条)时按比例(默认10%)删除最老的记录
 */
internal object TracePersistenceWorker {
    const val PUBLIC_KEY=
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n" +
                "9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\n" +
                "CgGs52bFoYMtyi+xEQIDAQAB\n"

    const val PERSISTENCE = 1

    /**
     * Trimming starts only once the stored count is strictly above this value.
     */
    var persistenceLimitation= 500
    var deprecatedPercentage = 10
    private lateinit var sHandler: Handler

    fun init() {
        initReportThread()
    }

    private fun initReportThread() {
        val handlerThread = HandlerThread("persistence-thread")
        handlerThread.start()
        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                val msgObject = msg!!.obj as MsgObject
                // Messages with any other what value are dropped without action.
                when (msg.what) {
                    PERSISTENCE -> persistenceRecord(msgObject.detail)

                }
            }
        }
    }

    /**
     * 持久化记录埋点数据
     */
    fun recordEvent(event: String) {
        val enCryptData = AESUtils.encrypt(event)
        sHandler.sendMessage(obtainMessage(PERSISTENCE, MsgObject(enCryptData)))
    }

    /**
     * 把记录写入磁盘
     * 当超过记录上限后，按比例删除最老的数据
     */
    private fun persistenceRecord(detail: String) {
        val insertedCount = TraceEventDao.count()
        if (insertedCount > persistenceLimitation) {
            // With integer division, 501 rows at 10 percent delete 50 of the oldest rows before
            // the new one is inserted.
            TraceEventDao.deleteOldestEvents(insertedCount * deprecatedPercentage / 100)
        }
        TraceEventDao.insert(detail)
    }

    private fun obtainMessage(what: Int, t: Any): Message {
        val message = Message.obtain()
        message.what = what
        message.obj = t
        return message
    }

    class MsgObject(var detail: String)

}
