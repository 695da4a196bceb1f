/*
 * Exposes the songs of the downloads playlist as LiveData, newest first. The playlist id is read
 * from AppPrefs, and the DAO's detail rows for that id are observed. Each emission is flattened to
 * one song per row, stored in songsData and returned through switchMap.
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
import com.torlavan.app.musicdownloader.model.Song
import app.ads.AppPrefs

class DownloadsViewModel(application: Application, playlistDao: PlaylistDao) :
    AndroidViewModel(application) {

    val songsData: MutableLiveData<List<Song>> = MutableLiveData<List<Song>>()
    val songs: LiveData<List<Song>>

    init {
        val sharedPref = AppPrefs.instance
        var downloadedId: Long = sharedPref["PREF_DOWNLOADED_ID", Long::class.java]
        // A stored id of zero or below falls back to playlist 2.
        if (downloadedId <= 0) downloadedId = 2
        val detailSongsLiveData = playlistDao.getPlaylistDetailSongs(downloadedId)
        songs = Transformations.switchMap(detailSongsLiveData) {
            val songs = mutableListOf<Song>()
            it.forEach {
                // Takes only the first song of each detail row, so every row must hold at least
                // one song.
                songs.add(it.songs[0])
            }
            // newest downloads first
            songsData.value = songs.reversed()
            songsData
        }

    }

    /**
     * Ignores modelClass and always builds a DownloadsViewModel.
     */
    class DownloadsViewModelFactory(
        private val application: Application,
        private val playlistDao: PlaylistDao
    ) : ViewModelProvider.AndroidViewModelFactory(application) {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return DownloadsViewModel(application, playlistDao) as T
        }
    }

}
