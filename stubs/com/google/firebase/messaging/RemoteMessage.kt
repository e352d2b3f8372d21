// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from the extras it
// arrived with. The notification part travels under the NOTIFICATION_BODY and NOTIFICATION_TITLE
// keys; every other extra is a data entry.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val extras: Bundle) {

    /**
     * Unlike Firebase, other reserved gcm. keys stay in data.
     */
    val data: Map<String, String>
        get() = extras.keySet().filter { it !in NOTIFICATION_KEYS }
            .associateWith { extras.get(it).toString() }

    val notification: Notification?
        get() = if (NOTIFICATION_KEYS.any { extras.containsKey(it) })
            Notification(extras.getString(NOTIFICATION_TITLE), extras.getString(NOTIFICATION_BODY))
        else null

    class Notification(val title: String?, val body: String?)

    companion object {
        const val NOTIFICATION_BODY = "gcm.notification.body"
        const val NOTIFICATION_TITLE = "gcm.notification.title"
        private val NOTIFICATION_KEYS = setOf(NOTIFICATION_BODY, NOTIFICATION_TITLE)
    }
}
