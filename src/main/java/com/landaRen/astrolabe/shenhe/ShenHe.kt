/*
 * Buffers event strings in local storage and uploads them in batches from one background looper
 * thread. The constructor starts the thread, queues a message that creates storage, and schedules
 * the first report pass after config.timeInterval. Because the looper handles messages one at a
 * time in order, storage exists before any save or report message runs. report only posts a save
 * message, so callers never touch storage directly. Each report pass reads up to config.reportSize
 * rows, posts them as a JSON array, and reschedules itself; rows are deleted only on success.
 */
package com.landaren.astrolabe.shenhe

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.landaren.astrolabe.log.getLog
import com.landaren.astrolabe.network.ICallback
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.shenhe.monitor.Monitor
import com.landaren.astrolabe.utils.Device
import org.json.JSONArray
import org.json.JSONObject

/**
 * @description shenhe入口
 */
class ShenHe private constructor(
    private val context: Context,
    private val businessID: String,
    private val config: ShenHeConfig
) {

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Created on the looper thread by WHAT_INIT, so it stays null until that message is handled.
     */
    private var storage: ShenheStorage? = null

    private val handlerCallback = object : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                WHAT_INIT -> {
                    //初始化数据库
                    storage = ShenheStorage(context, businessID, config)
                }
                WHAT_SAVE -> {
                    // Any other object type is ignored without logging.
                    if (msg.obj is DBEvent) {
                        storage?.saveData(msg.obj as DBEvent)
                    }
                }
                WHAT_REPORT -> {
                    try {
                        val readyDatas = storage?.queryData(config.reportSize)
                        getLog().i(TAG, "readyDatas size: ${readyDatas?.size}")
                        // With no rows or no network, the upload is skipped but the pass below
                        // still reschedules itself.
                        if (readyDatas != null && readyDatas.isNotEmpty() && Device.isNetworkAvailable()) {
                            val jsonArray = JSONArray()
                            readyDatas.forEach {
                                try {
                                    // Rows with empty or unparseable content are left out of the
                                    // upload, yet delData still receives the whole readyDatas list
                                    // on success.
                                    if (it.content.isNotEmpty()) {
                                        jsonArray.put(JSONObject(it.content))
                                    }
                                } catch (e: Exception) {
                                    getLog().w(TAG, "shenhe jsonobject error: $e")
                                }
                            }

                            val callback = object : ICallback {
                                override fun onSuccess(msg: String) {
                                    getLog().i(TAG, "shenhe report success: $msg")
                                    storage?.run {
                                        // Deletes exactly the rows read for this pass, even if
                                        // newer rows were saved while the request was in flight.
                                        delData(readyDatas)
                                        fillWithStorage()
                                    }
                                }

                                // Nothing is deleted on failure, so the same rows are read again
                                // on a later pass.
                                override fun onFail(err: String, throwable: Exception?) {
                                    getLog().e(TAG, "shenhe report fail: $err, $throwable")
                                }
                            }
                            RequestManager.instance.buildInternalCall(
                                config.reportUrl,
                                jsonArray,
                                callback
                            )
                        }

                        // Re-posting itself keeps uploads periodic, with one pass every
                        // config.timeInterval milliseconds after the previous pass finishes.
                        handler?.sendMessageDelayed(
                            Message.obtain(handler, WHAT_REPORT, null),
                            config.timeInterval
                        )
                    } catch (e: Exception) {
                        getLog().e(TAG, "handlerCallback WHAT_REPORT failed", e)
                        Monitor.instance.monitorException("shenhe_looper_exception", e)
                    }
                }
            }
            // Returning true tells Handler that the message was consumed.
            return true
        }
    }

    init {
        handlerThread = HandlerThread(THREAD_NAME)
        handlerThread?.start()
        // The looper is only available after start(), which is why start() is called first.
        val handlerThreadL = handlerThread!!
        val looper = handlerThreadL.looper
        val callback = handlerCallback
        handler = Handler(looper, callback).apply {

            //init
            sendEmptyMessage(WHAT_INIT)

            //report check
            sendMessageDelayed(
                Message.obtain(handler, WHAT_REPORT, null),
                config.timeInterval
            )
        }

        // Runs on the calling thread, not the looper, so monitoring is set up before the
        // constructor returns.
        Monitor.instance.init(context, config.area)
    }

    /**
     * 落盘
     */
    fun report(content: String, isHighPriority: Boolean) {
        // The boolean is turned into a stored Priority and passed, together with the content, to
        // the save message.
        val priority = if (isHighPriority) {
            Priority.HIGH
        } else {
            Priority.NORMAL
        }
        val dbEvent = DBEvent(content, priority)
        handler?.run {
            this.sendMessage(Message.obtain(this, WHAT_SAVE, dbEvent))
        }
    }

    companion object {
        private const val TAG = "Shenhe"
        private const val THREAD_NAME = "Shenhe-Looper"
        private const val WHAT_INIT = 0
        private const val WHAT_SAVE = 1
        private const val WHAT_REPORT = 2

        fun init(
            context: Context,
            businessID: String,
            config: ShenHeConfig
        ): ShenHe? {
            // An empty reportUrl returns null before any thread is started or any message is
            // queued.
            return if (config.reportUrl.isEmpty()) {
                Log.e(TAG, "reportUrl not config, init failed")
                null
            } else {
                ShenHe(context, businessID, config)
            }
        }
    }
}
