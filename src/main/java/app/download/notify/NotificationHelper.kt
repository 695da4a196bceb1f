/*
 * Holds the shared notification state for downloads: a channel created on first access on Android
 * O and above, a main-thread Handler and one notify id. showNotification fills the given builder
 * and posts it under that id.
 */
package app.download.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import androidx.core.app.NotificationCompat

/**
 * Every post uses idNotification, so each new notification replaces the previous one.
 */
object NotificationHelper {
    var idNotification = 0
    var lastProgress = 0
    val mainHandler = Handler(Looper.getMainLooper())
    val notificationManager =
        App.application().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * customContent becomes the title of every notification shown; taskStart writes
     * customBigContent, but showNotification does not read it.
     */
    var customContent: String = ""
    var customBigContent: String = ""

    /**
     * Runs once, when the object is first touched; older versions need no channel.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: String = App.application().getString(R.string.channel_name)
            val description: String = App.application().getString(R.string.channel_desc)
            // Low importance together with the null sound keeps repeated updates silent.
            val importance = NotificationManager.IMPORTANCE_LOW

            // On O and above, a builder must target this channel id for its posts to appear.
            val mChannel = NotificationChannel("DownloadManager", name, importance)
            mChannel.setSound(null, null)
            mChannel.description = description
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    fun showNotification(
        builder: NotificationCompat.Builder,
        text: String,
        icon: Int,
        max: Int = 100,
        progress: Int = 0,
        indeterminate: Boolean = false
    ) {
        // The defaults draw a 0-of-100 bar; max 0 with progress 0, as both runnables pass, removes
        // the bar.
        builder.setContentTitle(customContent).setContentText(text).setSmallIcon(icon).setProgress(max, progress, indeterminate)
        notificationManager.notify(idNotification, builder.build())
    }
}
