/*
 * Main-thread step after a successful download: it redraws the shared notification with the
 * success icon and message, where max and progress 0 clear the bar, then shows the same message as
 * a toast.
 */
package app.download.notify

import android.widget.Toast
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import androidx.core.app.NotificationCompat

class NotifySuccessRunnable(
    private val notifyBuilder: NotificationCompat.Builder,
    private val message: String
) : Runnable {
    override fun run() {
        NotificationHelper.showNotification(
            notifyBuilder,
            message,
            R.drawable.ic_notification_success,
            0,
            0
        )
        Toast.makeText(App.application(), message, Toast.LENGTH_SHORT).show()
    }
}
