/* Stand-in for androidx.core's NotificationCompat: a builder over the platform Notification.Builder. */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

class NotificationCompat {
    /**
     * Builds through the platform builder's channel constructor, which needs API 26; androidx's
     * NotificationCompat.Builder also runs on older platforms.
     */
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setShowWhen(show: Boolean) = apply { builder.setShowWhen(show) }
        @Suppress("DEPRECATION")
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        fun setChannelId(channelId: String) = apply { builder.setChannelId(channelId) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setProgress(max: Int, progress: Int, indeterminate: Boolean) = apply { builder.setProgress(max, progress, indeterminate) }
        fun build(): Notification = builder.build()
    }

    companion object {
        const val PRIORITY_DEFAULT = 0
    }
}
