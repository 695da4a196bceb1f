/*
 * Posted to the main handler when a download ends without completing; it reuses the listener's
 * builder to show the error icon with no progress bar, followed by a toast.
 */
package app.download.notify

import android.widget.Toast
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R

class NotifyErrorRunnable(private val callback: DownloadTaskListener, private val message: String) : Runnable {
    override fun run() {
        NotificationHelper.showNotification(callback.notifyBuilder, message, R.drawable.ic_notification_error, 0)
        Toast.makeText(App.application(), message, Toast.LENGTH_SHORT).show()
    }
}
