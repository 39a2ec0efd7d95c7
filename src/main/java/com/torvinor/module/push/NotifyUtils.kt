package com.torvinor.module.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.TextUtils

/**
 * Posts and clears the notifications of local pushes.
 */
object NotifyUtils {

    private const val CHANNEL = "local push"

    /**
     * Icons are drawable names of the app; an unknown small icon falls back to the app icon. The
     * channel's sound plays; soundName is not used.
     */
    @JvmStatic
    fun show(
        context: Context, id: Int, title: String?, content: String?, autoCancel: Boolean, soundName: String?,
        smallIconPath: String?, largeIconPath: String?, pendingIntent: PendingIntent
    ) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
        }
        var icon = drawableId(context, smallIconPath)
        if (icon == 0) icon = context.applicationInfo.icon
        val builder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, CHANNEL)
                else @Suppress("DEPRECATION") Notification.Builder(context))
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(autoCancel)
            .setContentIntent(pendingIntent)
        val large = drawableId(context, largeIconPath)
        if (large != 0) {
            builder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(context.resources, large))
        }
        nm.notify(id, builder.build())
    }

    /** Removes every notification of the app from the shade. */
    @JvmStatic
    fun clearNotification(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    private fun drawableId(context: Context, name: String?): Int =
        if (TextUtils.isEmpty(name)) 0 else context.resources.getIdentifier(name, "drawable", context.packageName)
}
