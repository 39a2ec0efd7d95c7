/*
 * Receives a notification click as a service start and brings the app back. If DownloadHandler
 * reports the app is not in the foreground, it starts the launcher activity in a new task, reusing
 * the existing top instance. In every case the service stops itself after one command.
 */
package com.torvinor.module.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.getLauncherActivity
import com.torvinor.module.download.utils.kibanaReport

/**
 *@Description 收到点击信息跳转回主进程
 */
 class ReceiveClickService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Time of the last onCreate, sent with the report when a null intent arrives.
     */
    var lastCreateTime: Long = 0

    override fun onCreate() {
        super.onCreate()
        lastCreateTime = System.currentTimeMillis()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ComboLog.d("onStartCommand:$intent")
        if (intent == null) {
            kibanaReport("onStartCommand intent is null", hashMapOf("last onCreate time is" to lastCreateTime))
            stopSelf()
            return START_NOT_STICKY
        }
        // When the app is already in the foreground, no activity is started and the service just
        // stops.
        if (!DownloadHandler.getInstance().isAppForeground()) {
            ComboLog.d("app is not foreground")
            val resultIntent =
                Intent(this, getLauncherActivity(this))
            resultIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    .or(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .or(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            startActivity(resultIntent)
        }
        stopSelf()
        return START_NOT_STICKY
    }
}
