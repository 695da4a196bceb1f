/*
 * Fills a playback queue from a stored playlist. loadQueue picks the playlist id from preferences,
 * then observes that playlist's songs from the database with the service as lifecycle owner. Each
 * emission rebuilds the queue list with one MediaMetadataCompat per entry, and posts true to
 * queueLiveData when the list is non-empty. Iteration walks that same list, so its contents change
 * whenever the observed data does.
 */
package app.media.queue

import android.content.Context
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.ads.AppPrefs
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.media.MusicService
import com.torlavan.app.musicdownloader.model.PlaylistDetailSongs
import com.torlavan.app.musicdownloader.model.Song

class DatabaseMediaQueue(val service: MusicService) : AbstractPlaybackQueue(){

    override val queueLiveData:MutableLiveData<Boolean> = MutableLiveData()
    var queue: ArrayList<MediaMetadataCompat> = ArrayList()

    init {

        state = 2
    }

    override suspend fun loadQueue(){

        val context: Context = App.application().applicationContext

        val playlistDao = AppDatabase.getInstance(context).getPlaylistDetailDao()

        val defaultPlayList = AppPrefs.instance.get("PREF_QUEUE_ID", Long::class.java)

        // A stored id of 0 or below falls back to playlist 1, so 0 gives 1 while 5 stays 5.
        val queueId:Long = if (defaultPlayList <= 0) 1 else defaultPlayList

        // The callback runs on each change while the service lifecycle is active. The queue is
        // cleared first, so a new list replaces the old one rather than appending to it.
        playlistDao.getPlaylistDetailSongs(queueId).observe(
            service,
            Observer<List<PlaylistDetailSongs> > {  list ->

                queue.clear()

                for (item in list) {

                    val builder = MediaMetadataCompat.Builder()

                    // Only the first song of each entry is used, and an entry with no songs throws
                    // IndexOutOfBoundsException.
                    val song: Song = item.songs[0]

                    builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.id.toString())
                    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artist)
                     // The offline path is used unless it is blank, in which case the online path
                     // is used.
                     builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, if(!song.offlinePath.isBlank()) song.offlinePath else song.onlinePath)

                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.duration.toLong())
                    builder.putLong("com.music.free.downloader.media.METADATA_KEY_UAMP_FLAGS", 2)

                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getSongThumbUrl())

                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.title)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, song.artist)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, song.artist)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, song.getSongThumbUrl())

                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED.toLong())

                    val metadata = builder.build()

                    queue.add(metadata)
                }

                // An empty list posts nothing, so observers of queueLiveData see no change.
                if (queue.size > 0) {
                    queueLiveData.postValue(true)
                }
            }
        )

        // This runs as soon as the observer is registered, and the songs arrive later through the
        // callback.
        state = 3


    }



    override fun iterator(): Iterator<MediaMetadataCompat> = queue.iterator()




}
