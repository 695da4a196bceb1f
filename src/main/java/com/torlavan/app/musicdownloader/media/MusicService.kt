/*
 * Runs a media browser service that plays a database-backed queue through ExoPlayer and exposes it
 * through a media session. onCreate builds the session and publishes its token, wires ExoPlayer to
 * the session through MediaSessionConnector with a preparer and a queue navigator, and starts
 * loading the queue on the main-thread scope. A controller callback on the same session switches
 * the headphone-unplug receiver with the playback state. A queue observer starts the song whose id
 * the UI left in the preferences. onDestroy tears these down so that nothing still in use is
 * released first.
 */
package com.torlavan.app.musicdownloader.media

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.Observer
import app.ads.AppPrefs
import app.media.BecomingNoisyReceiver
import app.media.LifecycleMediaService
import app.media.MediaQueueNavigator
import app.media.MusicPlaybackPreparer
import app.media.PlayerEventListener
import app.media.queue.DatabaseMediaQueue
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.upstream.DefaultDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Plays the queue playlist with ExoPlayer behind a media session. A change of the queue starts the
 * song stored in PREF_PENDING_MEDIA_ID once that song is in it.
 */
class MusicService : LifecycleMediaService() {

    lateinit var mediaSession: MediaSessionCompat
    lateinit var mediaController: MediaControllerCompat

    private lateinit var mediaSource: DatabaseMediaQueue
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver

    /**
     * Main-thread scope; SupervisorJob keeps one failed child from cancelling the scope, and
     * onDestroy cancels it, which also stops a queue load still in progress.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Built on first use, which is the setPlayer call in onCreate; the true flag lets ExoPlayer
     * take and give up audio focus itself.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply {
            setAudioAttributes(
                AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setUsage(C.USAGE_MEDIA).build(),
                true
            )
            addListener(PlayerEventListener(this@MusicService))
        }
    }

    override fun onCreate() {
        super.onCreate()

        mediaSession = MediaSessionCompat(this, "MusicService").apply {
            isActive = true
        }
        // Publishing the token is what lets MediaBrowserCompat clients connect to this service's
        // session.
        sessionToken = mediaSession.sessionToken

        becomingNoisyReceiver = BecomingNoisyReceiver(this, mediaSession.sessionToken)

        // The headphones receiver is registered only while playing or about to play.
        mediaController = MediaControllerCompat(this, mediaSession).apply {
            registerCallback(object : MediaControllerCompat.Callback() {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                    when (state?.state) {
                        PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> becomingNoisyReceiver.register()
                        else -> becomingNoisyReceiver.unregister()
                    }
                }
            })
        }

        mediaSource = DatabaseMediaQueue(this)
        serviceScope.launch { mediaSource.loadQueue() }

        mediaSessionConnector = MediaSessionConnector(mediaSession).apply {
            setPlayer(exoPlayer)
            setPlaybackPreparer(MusicPlaybackPreparer(mediaSource, exoPlayer, DefaultDataSource.Factory(this@MusicService)))
            setQueueNavigator(MediaQueueNavigator(mediaSession))
        }

        mediaSource.queueLiveData.observe(this, Observer {
            val prefs = AppPrefs.instance
            val pendingId = prefs["PREF_PENDING_MEDIA_ID", String::class.java]
            // Plays only once the pending id is in the loaded queue; the pref is cleared before
            // playing so later queue changes do not start the same song again.
            if (mediaSource.any { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == pendingId }) {
                prefs.put("PREF_PENDING_MEDIA_ID", "")
                mediaController.transportControls.playFromMediaId(pendingId, null)
            }
        })
    }

    override fun onDestroy() {
        becomingNoisyReceiver.unregister()
        mediaSession.run {
            isActive = false
            release()
        }
        // The connector lets go of the player before it is released, so it makes no further calls
        // on a released player.
        mediaSessionConnector.setPlayer(null)
        exoPlayer.release()
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(MEDIA_ROOT_ID, null)

    /**
     * The root lists the queue as playable items, once the queue has loaded.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        val sent = mediaSource.whenReady { loaded ->
            result.sendResult(if (loaded && parentId == MEDIA_ROOT_ID)
                mediaSource.map { MediaItem(it.description, MediaItem.FLAG_PLAYABLE) }.toMutableList()
            else null)
        }
        // When whenReady has not run its callback yet, detach tells the framework the answer will
        // come later from that callback; MediaBrowserServiceCompat requires one of sending or
        // detaching before returning.
        if (!sent) result.detach()
    }

    companion object {
        const val MEDIA_ROOT_ID = "/"

        /**
         * Exposes the private player; calling this before onCreate would create the player early
         * through the lazy delegate.
         */
        fun getPlayerOf(service: MusicService): ExoPlayer = service.exoPlayer
    }
}
