/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications. When a message arrives,
 * every data key and value is logged, then a notification is posted only if the message has both a
 * notification body and a "link" data entry. The companion object owns the "reminders" channel id.
 * createBaseNotificationChannel registers that channel, and sendNotification builds against the
 * same id, so the channel should exist before the first post. Tapping the notification opens
 * LoginActivity with the link as an intent extra.
 */
package com.selsalix.motionvibe.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.logError

class MyFirebaseMessagingService : FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.run {
            for (key in remoteMessage.data.keys) {
                logError("key: $key value: ${remoteMessage.data[key]}")
            }
        }
        // Title may be null and is passed through as is, but a missing body or a missing link
        // drops the message. For example, a push with a body and no "link" key posts nothing.
        remoteMessage.data?.let {
            val body = remoteMessage.notification?.body
            val title = remoteMessage.notification?.title
            val link = remoteMessage.data[KEY_URL]
            if (body != null && link != null) {
                sendNotification(this, body, title, link)
            }
        }
    }

    companion object {
        /**
         * The same key names both the data entry read from the push and the extra put on the
         * launch intent.
         */
        const val KEY_URL = "link"
        private const val BASE_CHANNEL_ID = "reminders"

        fun createBaseNotificationChannel(context: Context) {
            val channelName = "Reminders"
            NotificationChannel(BASE_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT).let {
                context.getSystemService(Context.NOTIFICATION_SERVICE).let { nmService ->
                    (nmService as NotificationManager).createNotificationChannel(it)
                }
            }
        }

        fun sendNotification(context: Context, message: String, title: String?, url: String) {
            // The url rides along as an extra under KEY_URL for the activity that the notification
            // opens.
            val intent = Intent(context, LoginActivity::class.java).apply {
                putExtra(KEY_URL, url)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one pending
            // intent whose extras are overwritten, so it carries the most recent url.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(context, BASE_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentIntent(pendingIntent)

            val notificationManager = NotificationManagerCompat.from(context)
            // The fixed id 0 means each new notification replaces the one already shown rather
            // than stacking.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }


}
