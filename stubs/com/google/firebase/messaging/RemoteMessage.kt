/* Stand-in for Firebase Cloud Messaging's RemoteMessage: sender, data payload and notification. */
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}
