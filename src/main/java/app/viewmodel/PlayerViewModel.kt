/*
 * Turns the media session connection's LiveData into UI state: the current song, playback state,
 * position, and shuffle and repeat icon drawables. init registers four observers with
 * observeForever, and onCleared removes them. playbackObserver caches the latest state in
 * playbackState, which metadataObserver and PositionUpdater both read. A main-looper handler
 * starts PositionUpdater 100 ms after creation. Once isActive turns false, PositionUpdater stops
 * rescheduling itself.
 */
package app.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.media.session.EMPTY_PLAYBACK_STATE
import app.media.session.MediaSessionConnection
import app.media.session.NOTHING_PLAYING
import app.media.metadata.MetadataSong
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong

class PlayerViewModel(application: Application, private val mediaSessionConnection: MediaSessionConnection) :
    AndroidViewModel(application) {

    val currentSong = MutableLiveData<ISong>()
    val playbackStateLive = MutableLiveData<PlaybackStateCompat>()
    val position = MutableLiveData<Long>().apply {
        postValue(0)
    }

    val shuffleMode = MutableLiveData<Int>().apply {
        postValue(R.drawable.ic_btn_shuffle_off)
    }

    val repeatMode = MutableLiveData<Int>().apply {
        postValue(R.drawable.ic_btn_repeat_off)
    }


    /**
     * Latest playback state. It is EMPTY_PLAYBACK_STATE until the first emission. PositionUpdater
     * reads it on every tick.
     */
    var playbackState: PlaybackStateCompat = EMPTY_PLAYBACK_STATE

    /**
     * Checked by PositionUpdater before it posts the next tick. Only onCleared sets it to false.
     */
    var isActive = true
    val handler = Handler(Looper.getMainLooper())


    private val playbackObserver = Observer<PlaybackStateCompat> {
        // A null emission is replaced by EMPTY_PLAYBACK_STATE.
        playbackState = it ?: EMPTY_PLAYBACK_STATE
        // Uses NOTHING_PLAYING while nowPlaying has no value yet.
        val metadata = mediaSessionConnection.nowPlaying.value ?: NOTHING_PLAYING
        updateNowPlaying(playbackState, metadata)
    }

    private val metadataObserver = Observer<MediaMetadataCompat> { metadata ->
        updateNowPlaying(playbackState, metadata)
    }


    private val shuffleObserver = Observer<Int> { mode ->

        when (mode) {
            // An invalid mode leaves the current icon unchanged.
            PlaybackStateCompat.SHUFFLE_MODE_INVALID -> {
            }
            PlaybackStateCompat.SHUFFLE_MODE_NONE -> {   //OFF
                shuffleMode.postValue(R.drawable.ic_btn_shuffle_off)
            }
            PlaybackStateCompat.SHUFFLE_MODE_ALL -> {   // ON
                shuffleMode.postValue(R.drawable.ic_btn_shuffle_on)
            }
        }
    }

    private val repeatObserver = Observer<Int> { mode ->
        when (mode) {
            PlaybackStateCompat.REPEAT_MODE_NONE -> {      //OFF
                repeatMode.postValue(R.drawable.ic_btn_repeat_off)
            }
            PlaybackStateCompat.REPEAT_MODE_ONE -> {      // ON
                repeatMode.postValue(R.drawable.ic_btn_repeat_one)
            }
            PlaybackStateCompat.REPEAT_MODE_ALL -> {        // ON
                repeatMode.postValue(R.drawable.ic_btn_repeat_all)
            }
            PlaybackStateCompat.REPEAT_MODE_INVALID -> {
            }
            PlaybackStateCompat.REPEAT_MODE_GROUP -> {
            }
        }
    }


    /**
     * observeForever has no lifecycle owner, so these registrations last until onCleared removes
     * them.
     */
    init {
        mediaSessionConnection.playbackState.observeForever(playbackObserver)
        mediaSessionConnection.nowPlaying.observeForever(metadataObserver)
        mediaSessionConnection.shuffleMode.observeForever(shuffleObserver)
        mediaSessionConnection.repeatMode.observeForever(repeatObserver)
        handler.postDelayed(PositionUpdater(this), 100L)
    }


    /**
     * Updates nothing when the duration is 0, and getLong also returns 0 for a missing key. In
     * that case the UI keeps the previous song and state.
     */
    private fun updateNowPlaying(state: PlaybackStateCompat, metadata: MediaMetadataCompat) {
        val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        if (duration != 0L) {
            metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.let {
                // currentSong changes only for a non-empty title. The playback state is posted
                // even when the title is null or empty.
                if (!TextUtils.isEmpty(it)) currentSong.postValue(MetadataSong(metadata))
            }
            playbackStateLive.postValue(state)
        }
    }


    override fun onCleared() {
        mediaSessionConnection.playbackState.removeObserver(playbackObserver)
        mediaSessionConnection.nowPlaying.removeObserver(metadataObserver)
        mediaSessionConnection.shuffleMode.removeObserver(shuffleObserver)
        mediaSessionConnection.repeatMode.removeObserver(repeatObserver)
        // Stops the position loop after the tick that is already pending.
        isActive = false
    }


    class PlayerViewModelFactory(
        private val application: Application,
        private val mediaSessionConnection: MediaSessionConnection
    ) :
        ViewModelProvider.AndroidViewModelFactory(application) {
        /**
         * Ignores modelClass and always builds a PlayerViewModel.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PlayerViewModel(application, mediaSessionConnection) as T

    }
}
