/*
 * Makes a media browser service a LifecycleOwner by forwarding its create, bind, start and destroy
 * callbacks to a ServiceLifecycleDispatcher, so lifecycle-aware components can observe the
 * service. Each dispatcher call runs before the matching super call, as the dispatcher's method
 * names require.
 */
package app.media

import android.annotation.SuppressLint
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.media.MediaBrowserServiceCompat

@SuppressLint("Registered")
abstract class LifecycleMediaService : MediaBrowserServiceCompat(), LifecycleOwner {

    private val dispatcher = ServiceLifecycleDispatcher(this)

    override fun getLifecycle(): Lifecycle = dispatcher.lifecycle

    override fun onBind(intent: Intent): IBinder? {
        dispatcher.onServicePreSuperOnBind()

        return super.onBind(intent)
    }

    override fun onCreate() {
        dispatcher.onServicePreSuperOnCreate()
        super.onCreate()

    }

    override fun onDestroy() {
        dispatcher.onServicePreSuperOnDestroy()
        super.onDestroy()
    }

    override fun onStart(intent: Intent, startId: Int) {
        dispatcher.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // No dispatch here: the default onStartCommand calls onStart, which already dispatches the
        // start event.
        return super.onStartCommand(intent, flags, startId)
    }

}
