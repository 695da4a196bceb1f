/*
 * Reacts to okdownload events for one song. On start it records the message as big content, shows
 * a toast and posts an in-progress notification. On a completed end it runs
 * DownloadSuccessCoroutine on an IO coroutine and then posts NotifySuccessRunnable to the main
 * handler; on any other end it posts NotifyErrorRunnable. Every notification goes through
 * NotificationHelper with this listener's builder, so each post overwrites the text, icon and
 * progress of the one before.
 */
package app.download.notify

import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * notifyBuilder is public so that NotifyErrorRunnable can reach it through the listener it is
 * given.
 */
class DownloadTaskListener(val notifyBuilder: NotificationCompat.Builder, val song: ISong, val onDone: Ref.IntRef) :
    DownloadListener2() {

    override fun taskStart(task: DownloadTask) {
        val message = App.application().getString(R.string.msg_download_in_progress)
        NotificationHelper.customBigContent = message

        Toast.makeText(App.application(), message, Toast.LENGTH_SHORT).show()

        NotificationHelper.showNotification(
            notifyBuilder,
            message,
            android.R.drawable.stat_sys_download
        )
    }

    /**
     * A completed download is stored, tagged and scanned off the main thread, then the success
     * notification is posted; any other end posts the error notification.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        if (cause == EndCause.COMPLETED) {
            CoroutineScope(Dispatchers.IO).launch {
                DownloadSuccessCoroutine(song, task)()
                // The post comes after the invoke returns inside the launched block, so the
                // success notice appears only once storing and tagging are done, and mainHandler
                // moves it onto the main thread.
                NotificationHelper.mainHandler.post(
                    NotifySuccessRunnable(notifyBuilder, App.application().getString(R.string.msg_download_success))
                )
            }
        } else {
            // Every cause other than COMPLETED lands here, such as ERROR or CANCELED; realCause is
            // not passed on.
            NotificationHelper.mainHandler.post(
                NotifyErrorRunnable(this, App.application().getString(R.string.msg_download_failed))
            )
        }
    }

    /**
     * The connection callbacks stay empty; only start and end drive the notifications.
     */
    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
    }
}
