/*
 * Turns each incoming Firebase message into a receive_remote_push notification carrying title,
 * content and ext, the same event FirebaseCloudMessagingPush raises when it parses an intent.
 */
package com.torvinor.module.push.impl

import com.torvinor.framework.utils.ComboLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.landaren.combo.framework.InvokeNotify
import org.json.JSONException
import org.json.JSONObject

class MiHoYoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        ComboLog.d("From: ${remoteMessage.from!!}")

        var ext = ""
        if (remoteMessage.data.isNotEmpty()) {
            ComboLog.d("Message data payload: ${remoteMessage.data}")
            // The data map is serialised to JSON so that the "mihoyo_ext" entry can be pulled out
            // below.
            ext = JSONObject(remoteMessage.data as Map<*, *>).toString()
        }

        var title = ""
        var content = ""
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            ComboLog.d("Message Notification Body: ${it.body}")
            title = it.title ?: ""
            content = it.body ?: ""
        }

        try {
            // The whole payload text is replaced by the "mihoyo_ext" value, or by empty if that
            // key is missing. If parsing fails, the error is logged and ext keeps its earlier
            // text.
            ext = JSONObject(ext).optString("mihoyo_ext")
        } catch (e: JSONException) {
            ComboLog.d("ext error ,$ext", e)
        }

        InvokeNotify.notify("receive_remote_push", "title" to title, "content" to content, "ext" to ext)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }
}
