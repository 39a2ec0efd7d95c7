/*
 * Runs PersistenceWorker.persistenceRecord on the given looper's thread for each message whose
 * what is 1. Other codes are ignored.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

class PersistenceHandler(private val handlerThread: HandlerThread, looper: Looper) :
    Handler(looper) {
    override fun handleMessage(msg: Message) {
        // The cast comes before the what check, so every message sent here must carry a MsgObject.
        val detail = msg.obj as PersistenceWorker.MsgObject
        when (msg.what) {
            1 -> {
                PersistenceWorker.persistenceRecord(detail.detail)
            }
        }
    }
}
