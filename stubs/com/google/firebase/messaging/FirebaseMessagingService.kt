/*
 * Stand-in for Firebase Cloud Messaging's service: a message arrives as a start intent whose extras
 * are "from", "title", "body" (the notification) and the data payload.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras ?: return START_NOT_STICKY
        val data = extras.keySet().filter { it !in setOf("from", "title", "body") }
            .associateWith { extras.get(it).toString() }
        val notification = if (extras.containsKey("body")) RemoteMessage.Notification(extras.getString("title"), extras.getString("body")) else null
        onMessageReceived(RemoteMessage(extras.getString("from"), data, notification))
        return START_NOT_STICKY
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onDeletedMessages() {}
}
