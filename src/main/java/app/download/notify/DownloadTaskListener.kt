package app.download.notify

import android.widget.Toast
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import k.h.h.i_2
import q.o.c.o_2

class DownloadTaskListener(val notifyBuilder: i_2, val song: ISong, val onDone: o_2) :
    g.g.a.h.l.b() {

    override fun b(task: g.g.a.c) {
        // Start callback: the same in-progress message is shown as a toast and as a notification.
        val message = App.application().getString(R.string.msg_download_in_progress)
        NotificationHelper.contentText = message

        Toast.makeText(App.application(), message, Toast.LENGTH_SHORT).show()

        // Uses the system download icon and the defaults max 100, progress 0.
        NotificationHelper.showNotification(
            notifyBuilder,
            message,
            android.R.drawable.stat_sys_download
        )
    }

    /**
     * No-op: response and request header events are ignored.
     */
    override fun k(
        task: g.g.a.c,
        responseCode: Int,
        responseLength: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {
    }

    override fun h(task: g.g.a.c, requestLength: Int, requestHeaderFields: Map<String, List<String>>) {
    }
}
