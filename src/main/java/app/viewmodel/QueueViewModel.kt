/*
 * Exposes the songs of the queue playlist as LiveData. The id is read from AppPrefs under
 * PREF_QUEUE_ID, and the DAO's detail rows for it are observed. Each row is mapped to its first
 * song, kept in DAO order without reversing. The media session connection is kept as a public
 * property for callers.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.database.schema.PlaylistDao
import app.media.session.MediaSessionConnection
import com.torlavan.app.musicdownloader.model.Song
import app.ads.AppPrefs

class QueueViewModel(
    application: Application,
    playlistDao: PlaylistDao,
    val mediaSessionConnection: MediaSessionConnection
) : AndroidViewModel(application) {

    val playlistSongs: MutableLiveData<List<Song>> = MutableLiveData<List<Song>>()

    val songs: LiveData<List<Song>>

    init {
        val sharedPref = AppPrefs.instance
        var queueId: Long = sharedPref["PREF_QUEUE_ID", Long::class.java]
        // A stored id of zero or below falls back to playlist 1.
        if (queueId <= 0) queueId = 1

        val detailSongsLiveData = playlistDao.getPlaylistDetailSongs(queueId)
        songs = Transformations.switchMap(detailSongsLiveData) {
            val songs = mutableListOf<Song>()
            it.forEach {
                songs.add(it.songs[0])
            }
            // setValue works here because switchMap calls this function on the main thread.
            playlistSongs.value = songs
            playlistSongs
        }
    }

    class QueueViewModelFactory(
        private val application: Application,
        private val playlistDao: PlaylistDao,
        private val mediaSessionConnection: MediaSessionConnection
    )
        : ViewModelProvider.AndroidViewModelFactory(application) {

        /**
         * Ignores modelClass and always builds a QueueViewModel.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return QueueViewModel(application, playlistDao, mediaSessionConnection) as T
        }
    }
}
