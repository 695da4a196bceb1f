/*
 * Handles incoming push messages by saving the "app_package" and "app_removed" data values into
 * AppPrefs and then posting an update notification. The notification opens MainActivity with both
 * values as extras, read back from AppPrefs rather than from the message. So if a message lacks a
 * key, the value stored by an earlier message is passed on. Every received message posts the same
 * notification, whatever its payload, and each one replaces the previous one because the id is
 * fixed.
 */
package com.torlavan.app.musicdownloader.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torlavan.app.musicdownloader.MainActivity
import com.torlavan.app.musicdownloader.R
import app.ads.AppPrefs

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
    }

    /**
     * Stores the payload first, then builds the notification, so the intent extras see this
     * message's values.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        //SAVE PACKAGE NAME
        if(remoteMessage.data.containsKey("app_package")) {
            AppPrefs.instance.put("app_package", remoteMessage.data["app_package"]!!)
        }

        for (k in remoteMessage.data.keys) {
            val v = remoteMessage.data[k]
            when(k) {
                "app_removed" -> {
                    // String.toBoolean is true only for "true" in any letter case; a null value
                    // becomes the text "null" and so gives false.
                    val isAppRemoved = v.toString().toBoolean()

                    AppPrefs.instance.put("app_removed", isAppRemoved)

                    if (isAppRemoved) {
                        // Both keys get this message's own "app_package" value, which is null when
                        // the payload lacks that key.
                        AppPrefs.instance.put("PREF_REMOTE_PACKAGE_RELEASE", remoteMessage.data["app_package"])

                        AppPrefs.instance.put("PREF_REMOTE_PACKAGE_DEV", remoteMessage.data["app_package"])
                    }
                }
                "app_package" -> {
                    // SAVE PACKAGE
                    AppPrefs.instance.put("app_package", v)
                }
            }
        }


        val intent = Intent(this, MainActivity::class.java)

        // The extras come from AppPrefs, so they hold values saved by earlier messages when this
        // message omits a key.
        intent.putExtra("app_package", AppPrefs.instance.get("app_package", String::class.java))

        intent.putExtra("app_removed", AppPrefs.instance.get("app_removed", Boolean::class.java))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 and FLAG_ONE_SHOT mean the intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val largeIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_update)

        val channelId: String = getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .apply {
                setSmallIcon(R.drawable.ic_stat_update)
                setContentTitle("New Version Available")
                setContentText("Please update new version to continue use this app!")
                setAutoCancel(true)
                setSound(defaultSoundUri)
                setContentIntent(pendingIntent)
                setLargeIcon(largeIconBitmap)
                setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(largeIconBitmap)
                        .bigLargeIcon(null)
                )
            }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Push Notification",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the one already shown.
        notificationManager.notify(0, notificationBuilder.build())

        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: " + it.body)
        }
    }


    companion object {

        private val TAG = "MyFirebaseMsgService"
    }
}
