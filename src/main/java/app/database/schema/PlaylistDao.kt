/*
 * Room DAO over the songs and playlists tables and the playlist_detail table that links them by
 * playlistId and songId, ordered by createdAt. Songs and links are inserted with IGNORE, so
 * repeats are dropped, and the transactional updateSong combines storing a song with linking it to
 * a playlist. Reads return either an observable list, oldest first, or a raw cursor, newest first.
 * The delete queries touch only one table each, so removing a song row leaves its links in place
 * and removing links leaves the songs.
 */
package app.database.schema

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.torlavan.app.musicdownloader.model.Playlist
import com.torlavan.app.musicdownloader.model.PlaylistDetail
import com.torlavan.app.musicdownloader.model.PlaylistDetailSongs
import com.torlavan.app.musicdownloader.model.Song

@Dao
interface PlaylistDao {

    /**
     * Uses Room's default ABORT strategy, so a conflicting playlist row throws. The return value
     * is the new row id.
     */
    @Insert
    fun insertPlaylist(playlist: Playlist): Long

    /**
     * A link that conflicts with an existing row is skipped, so the original row and its createdAt
     * are kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPlaylistDetail(playlistDetail: PlaylistDetail)

    /**
     * An existing song is left as it is here; the update call that follows applies the new values.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertSong(song: Song)

    @Update
    fun updateSong(song: Song)

    /**
     * Only called after insertSong, so a row with this id exists when updateSong uses it.
     */
    @Query("SELECT offlinePath FROM songs WHERE id = :id")
    fun getOfflinePath(id: Int): String

    /**
     * Stores the song, or its new values when it is already stored, and links it into the
     * playlist. A song already in the playlist keeps its place, and a stored song keeps its file
     * when it comes again without one (from a search list).
     */
    @Transaction
    fun updateSong(playlistId: Long, song: Song) {
        insertSong(song)
        // Example: the stored song has offlinePath "/a.mp3" and an incoming copy has an empty
        // path. The copy is updated with "/a.mp3", so the file location is not cleared.
        updateSong(if (song.offlinePath.isEmpty()) song.copy(offlinePath = getOfflinePath(song.id)) else song)
        insertPlaylistDetail(PlaylistDetail(playlistId, song.id))
    }

    /**
     * Observers get a new list whenever the queried tables change.
     */
    @Transaction
    @Query("SELECT * FROM playlist_detail WHERE playlistId = :playListId ORDER BY createdAt ASC")
    fun getPlaylistDetailSongs(playListId: Long): LiveData<List<PlaylistDetailSongs>>

    /** Columns in songs order (id, title, artist, thumb, onlinePath, offlinePath, duration), newest first. */
    @Query("SELECT songs.* FROM songs INNER JOIN playlist_detail ON songs.id = playlist_detail.songId WHERE playlist_detail.playlistId = :playlistId ORDER BY playlist_detail.createdAt DESC")
    fun getPlaylistDetailCursor(playlistId: Long): Cursor

    /**
     * Empties a playlist but leaves its song rows.
     */
    @Query("DELETE FROM playlist_detail WHERE playlistId = :playlistId")
    fun deletePlaylistDetails(playlistId: Long)

    @Query("DELETE FROM playlist_detail WHERE playlistId = :playlistId AND songId = :songId")
    fun removeSongFromPlaylistDetail(playlistId: Long, songId: Int)

    @Query("DELETE FROM songs WHERE id = :id")
    fun deleteSongById(id: Int)

    /**
     * Removes every song row with that exact title, but not their playlist_detail links.
     */
    @Query("DELETE FROM songs WHERE title = :title")
    fun deleteSongByTitle(title: String)
}
