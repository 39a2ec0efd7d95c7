/*
 * Runs a foreground service that shows a download-status notification and holds a partial wake
 * lock while work runs. onCreate creates the channel and the tap intent to the launcher activity,
 * then enters the foreground with a generic "downloading" notification. Each later onStartCommand
 * reads an Action from the STATE extra and starts, updates, finishes or stops. The shared `build`
 * builder is reused for the ongoing notification under NOTICE_ID. `finishBuild` produces a
 * separate, dismissible notification under FINISH_ID. isForward and wakeLock persist across
 * commands for the life of the service instance.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.getLauncherActivity
import com.torvinor.module.download.utils.getSmallIconId
import com.torvinor.module.download.utils.kibanaReport
import com.landaRen.support.utils.ApplicationUtils
import com.landaren.combo.language.MultiLangManager

/**
 *@Description 用于确保任务执行不会被线程掐断
 */
internal class LiveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null


    /**
     * Every call mutates and rebuilds this one builder, so fields set by an earlier call stay
     * unless overwritten. For example, the progress bar set by update remains after a later start.
     */
    private val build: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(this, getChannel())
            .setSmallIcon(getSmallIconId(this))
            .setOngoing(true).setAutoCancel(false).setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setChannelId(getChannel())
            .setContentIntent(openIntent)
    }

    /**
     * Kept apart from `build`, so the non-ongoing, auto-cancel settings applied for the finish
     * notification never carry into the ongoing one.
     */
    private val finishBuild: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(this, getChannel())
            .setSmallIcon(getSmallIconId(this))
            .setOngoing(true).setAutoCancel(false).setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setChannelId(getChannel())
            .setContentIntent(openIntent)
    }

    /**
     * Set once startForeground has run, so later commands do not call it again.
     */
    private var isForward = false
    private var wakeLock: PowerManager.WakeLock? = null
    private var openIntent: PendingIntent? = null

    override fun onCreate() {
        super.onCreate()
        ComboLog.d("onCreate")
        initChannel()
        // Must run before initForwardNotification, because that first use of the lazy `build`
        // captures openIntent as its content intent, and it would otherwise be null.
        initPendingIntent()
        initForwardNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Passing isOnCreate=false means startForeground runs again only if isForward is still
        // false, and that case is reported.
        initForwardNotification(false, true)
        if (intent == null) {
            return START_NOT_STICKY
        }
        // Compared by equality against Action values. A missing or unknown state matches no branch
        // and just returns START_NOT_STICKY.
        val state = intent.getSerializableExtra(STATE)
        if (state == Action.START_LIVE) {
            ComboLog.d("start live")
            start(
                intent.getStringExtra("notification_title"),
                intent.getStringExtra("notification_content")
            )
            // Created once per service instance and tagged with the class's simple name.
            if (wakeLock == null) {
                wakeLock =
                    (getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        this::class.java.simpleName
                    )
            }
            // If the lock is already held, it returns without re-acquiring, so the timeout from
            // the first acquire still applies. The notification has already been updated by this
            // point.
            wakeLock?.let {
                if (it.isHeld) {
                    return START_NOT_STICKY
                }
            }
            ComboLog.i("start wake")
            // The timeout is WAKE_TIME, 1000 * 60 * 5 = 300000 ms (five minutes), after which the
            // lock releases itself.
            wakeLock?.acquire(WAKE_TIME)
        } else if (state == Action.UPDATE_PROGRESS) {
            update(
                intent.getStringExtra("notification_title"),
                intent.getStringExtra("notification_content"),
                intent.getDoubleExtra("notification_progress", 0.0)
            )
        } else if (state == Action.FINISH) {
            // The finish notification uses FINISH_ID, not NOTICE_ID, so it is a separate entry
            // from the foreground notification.
            stopSelf()
            showFinishNotification(
                intent.getStringExtra("notification_title"),
                intent.getStringExtra("notification_content")
            )
            releaseWakeLock()
        } else if (state == Action.STOP_LIVE) {
            // stopForeground(int) exists only from API 24, so older devices just call stopSelf.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            }
            stopSelf()
            releaseWakeLock()
        }
        return START_NOT_STICKY
    }

    private fun initForwardNotification(isOnCreate: Boolean = true, isReport: Boolean = false) {
        if (isOnCreate || !isForward) {
            if (isReport) {
                kibanaReport("onStartCommand init forward notification")
            }
            // The title falls back to the localized "downloading" string when the application name
            // is null.
            startForeground(
                NOTICE_ID,
                build
                    .setContentTitle(
                        ApplicationUtils.getApplicationName(this) ?: MultiLangManager.getString("combo_download_downloading")
                    )
                    .setContentText(MultiLangManager.getString("combo_download_downloading"))
                    .build()
            )
            isForward = true
        }
    }

    private fun initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                getChannel(),
                "download live",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // A null sound makes notifications on this channel silent.
            notificationChannel.setSound(null, null)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(notificationChannel)
        }
    }

    private fun initPendingIntent() {
        val resultIntent =
            Intent(
                this,
                getLauncherActivity(this)
            )
        resultIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
                .or(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .or(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        openIntent = PendingIntent.getActivity(
            this,
            0,
            resultIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
                // FLAG_IMMUTABLE is added on API 23 and later.
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
    }

    private fun getNotifyManager(): NotificationManagerCompat {
        return NotificationManagerCompat.from(this)
    }

    /**
     * The progress is taken as a fraction scaled to a 0–100 bar. For example, 0.42 gives (0.42 *
     * 100).toInt() = 42.
     */
    private fun update(title: String?, content: String?, progress: Double) {
        val notification = build
            .setContentTitle(title)
            .setContentText(content)
            .setProgress(100, (progress * 100).toInt(), false)
            .build()
        getNotifyManager()
            .notify(NOTICE_ID, notification)
    }

    private fun showFinishNotification(title: String?, content: String?) {
        getNotifyManager()
            .notify(
                FINISH_ID,
                buildFinishNotification(title, content)
            )
    }

    private fun buildFinishNotification(title: String?, content: String?): Notification {
        // Turns off ongoing and turns on auto-cancel, so the user can dismiss the notification or
        // clear it by tapping.
        return finishBuild
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(false)
            .setAutoCancel(true)
            .setChannelId(getChannel())
            .build()
    }

    private fun start(title: String?, content: String?) {
        ComboLog.d("service start")
        val notification = build
            .setContentTitle(title)
            .setContentText(content)
            .build()
        getNotifyManager()
            .notify(NOTICE_ID, notification)
    }

    private fun releaseWakeLock() {
        // Releases only when the lock is held, for example not after its five-minute timeout has
        // already released it.
        wakeLock?.takeIf { it.isHeld }?.release()
    }

    /**
     * The same id is used to create the channel and on both builders, so they must stay equal.
     */
    private fun getChannel(): String {
        return "download_live"
    }

    companion object {
        /**
         * NOTICE_ID and FINISH_ID differ, so the finish notification never replaces the foreground
         * one.
         */
        const val NOTICE_ID = 2
        const val FINISH_ID = 3
        /**
         * The intent extra key whose value onStartCommand compares against Action constants.
         */
        const val STATE = "state"
        const val BUNDLE_STATE = "bundle_state"

        const val WAKE_TIME = 1000 * 60 * 5L
    }
}
