// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from a Bundle ("from", the
// notification body under "gcm.notification.body", every other key is data).
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {
    val from: String?
        get() = bundle.getString("from")

    val data: Map<String, String>
        get() = bundle.keySet().filter { it != "from" && !it.startsWith("google.") && !it.startsWith("gcm.") }
            .associateWith { "${bundle.get(it)}" }

    val notification: Notification?
        get() = bundle.getString("gcm.notification.body")?.let { Notification(it) }

    class Notification(val body: String)
}
