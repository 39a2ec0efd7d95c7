/*
 * Shows and removes the game's local notifications, keyed by the id the caller gives. On API 26
 * and up, each notification goes through one channel, combo_local, at default importance.
 */
package com.torvinor.framework.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * Local notifications of the game, shown and removed by id.
 */
object NotificationUtils {
    private const val CHANNEL_ID = "combo_local"

    fun show(
        context: Context, id: Int, title: String, content: String, autoCancel: Boolean,
        ticker: String, sound: String, extra: String, intent: PendingIntent?
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since API 26, a notification needs an existing channel. Creating one with the same id
        // again does not add a second channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT))
            android.app.Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION") android.app.Notification.Builder(context)
        }
        // applicationInfo.icon is 0 when the app declares no icon, so a system icon is used then.
        builder.setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(autoCancel)
        if (ticker.isNotEmpty()) builder.setTicker(ticker)
        if (intent != null) builder.setContentIntent(intent)
        // A later call with the same id replaces the notification already shown.
        manager.notify(id, builder.build())
    }

    /**
     * Cancelling an id that is not showing has no effect.
     */
    fun delNotification(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
