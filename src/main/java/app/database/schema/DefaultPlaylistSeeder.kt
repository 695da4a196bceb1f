/*
 * Creates the two built-in playlists, stores their row ids in AppPrefs under PREF_QUEUE_ID and
 * PREF_DOWNLOADED_ID, and then links songs read from another app's content provider into the
 * Downloaded playlist. The order of steps matters: the Downloaded id has to be stored before
 * copying, because each inserted song reads it back from prefs. All database work runs
 * synchronously on the caller's thread.
 */
package app.database.schema

import android.net.Uri
import app.ads.AppPrefs
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.model.Playlist
import com.torlavan.app.musicdownloader.model.Song

/**
 * Here we do the following:
 * 1. Seed "Queue" playlist
 * 2. Seed "Downloaded" playlist
 * 3. Insert all downloaded songs from other music players into "Downloaded" playlist
 */
class DefaultPlaylistSeeder(private val database: AppDatabase) {
    suspend fun seed() {
        val playlistDao: PlaylistDao = database.getPlaylistDetailDao()

        val queueId = (playlistDao as PlaylistSongDaoImpl).insertPlaylist(
            Playlist("Queue", false, true)
        )

        val prefs: AppPrefs = AppPrefs.getInstance()
        // Stored for other code that looks up the queue playlist by this key.
        prefs.put("PREF_QUEUE_ID", queueId)

        val downloadedId = playlistDao.insertPlaylist(
            Playlist("Downloaded", true)
        )

        // Has to happen before copySongsFromExternalApp, which reads this key for every song.
        prefs.put("PREF_DOWNLOADED_ID", downloadedId)

        copySongsFromExternalApp("com.torlavan.app.freemusic")
    }

    private fun copySongsFromExternalApp(appPackageName: String) {
        val playlistDao: PlaylistDao = database.getPlaylistDetailDao()
        val contentUri = Uri.parse("content://$appPackageName/songs")
        // A null projection asks for every column. The result is null when no provider answers,
        // and then nothing is copied.
        val cursor = App.instance
            .contentResolver
            .query(contentUri, null, null, null, null, null)

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    val song = Song(it, 1)
                    insertSongToDownloadedList(song, playlistDao)
                } while (it.moveToNext())
            }
        }

        cursor?.close()
    }

    private fun insertSongToDownloadedList(song: Song, playlistDao: PlaylistDao) {
        val prefs: AppPrefs = AppPrefs.getInstance()

        var id: Long = prefs.get("PREF_DOWNLOADED_ID", Long::class.java) as Long
        // A stored id of zero or below falls back to 2; for example, a stored 0 gives id 2.
        if (id <= 0) id = 2

        (playlistDao as PlaylistSongDaoImpl).updateSong(id, song)
    }
}
