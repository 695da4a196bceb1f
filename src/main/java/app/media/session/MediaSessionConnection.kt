/*
 * Keeps a single shared browser connection to a media service and exposes its playback state,
 * metadata, shuffle mode and repeat mode as LiveData. Construction starts the connection. Once it
 * succeeds, a controller is built from the session token, and its callback posts every change into
 * the LiveData, falling back to the empty defaults on null.
 */
package app.media.session

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * Connects to MusicService through a MediaBrowserCompat and mirrors its session as LiveData.
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) {

    /**
     * postValue hands the value to the main thread later, so until that runs value is still null,
     * and readers such as playMedia use ?. for that.
     */
    val playbackState = MutableLiveData<PlaybackStateCompat>().apply { postValue(EMPTY_PLAYBACK_STATE) }

    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { postValue(NOTHING_PLAYING) }

    val shuffleMode = MutableLiveData<Int>().apply { postValue(PlaybackStateCompat.SHUFFLE_MODE_NONE) }

    val repeatMode = MutableLiveData<Int>().apply { postValue(PlaybackStateCompat.REPEAT_MODE_NONE) }

    /**
     * It is set only in onConnected, so reading it or transportControls before the connection
     * completes throws UninitializedPropertyAccessException.
     */
    lateinit var mediaController: MediaControllerCompat

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }

        override fun onShuffleModeChanged(mode: Int) {
            shuffleMode.postValue(mode)
        }

        override fun onRepeatModeChanged(mode: Int) {
            repeatMode.postValue(mode)
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(controllerCallback)
            }
        }
    }

    /**
     * This is declared after connectionCallback so that the callback exists when connect() runs in
     * this initializer.
     */
    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(context, serviceComponent, connectionCallback, null).apply {
        connect()
    }

    companion object {
        @Volatile
        var instance: MediaSessionConnection? = null

        /**
         * The volatile read skips the lock once the instance is set, and the second check stops
         * two threads from building two connections. Once an instance exists, later arguments are
         * ignored.
         */
        fun getInstance(context: Context, serviceComponent: ComponentName): MediaSessionConnection =
            instance ?: synchronized(this) {
                instance ?: MediaSessionConnection(context, serviceComponent).also { instance = it }
            }
    }
}

val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
