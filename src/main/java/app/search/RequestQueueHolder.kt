/*
 * Keeps one process-wide Volley RequestQueue, built on first access to queue, with a disk cache in
 * a "volley" folder under the app cache directory. getInstance uses double-checked locking, so
 * concurrent callers share one holder.
 */
package app.search

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

class RequestQueueHolder(context: Context) {
    val queue: Lazy<RequestQueue> = lazy {
        val ctx = context.applicationContext
        val network = BasicNetwork(HurlStack())
        val cacheDir = File(ctx.cacheDir, "volley")
        val queue =
            RequestQueue(DiskBasedCache(cacheDir), network)
        // Kotlin's lazy is synchronized by default, so the queue is started only once.
        queue.start()
        queue
    }

    companion object {
        @Volatile
        private var instance: RequestQueueHolder? = null

        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: RequestQueueHolder(context).also { instance = it }
            }
    }
}
