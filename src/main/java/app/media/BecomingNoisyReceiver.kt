/*
 * Pauses media playback when audio is about to become noisy, such as when headphones are
 * unplugged, by sending pause through a controller bound to the given session token.
 */
package app.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

class BecomingNoisyReceiver(
    private val context: Context,
    mediaSession: MediaSessionCompat.Token
) : BroadcastReceiver() {

    /**
     * Lets repeated calls to register and unregister do nothing, so the receiver is never
     * registered twice and never unregistered while not registered, which would throw.
     */
    private var registered = false

    private val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

    private val controller = MediaControllerCompat(context, mediaSession)

    fun register() {
        if (!registered) {
            context.registerReceiver(this, intentFilter)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            controller.transportControls.pause()
        }
    }

}
