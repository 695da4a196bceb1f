/*
 * Turns media session prepare and play requests into ExoPlayer playback built from the
 * PlaybackQueue. A media id request loads the whole queue as one playlist source and seeks to the
 * chosen item, while a search request loads only the matching items. Both do their work inside
 * musicSource.whenReady, and the remaining prepare entry points and custom commands do nothing.
 */
package app.media

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.metadata.createMediaSource
import app.media.queue.PlaybackQueue
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Class that implements the [com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector.PlaybackPreparer] interface.
 * This class then defines which actions on the music (from a [MediaSession.Callback]) should be
 * handled by [PlaybackQueue].
 */
class MusicPlaybackPreparer(
    private val musicSource: PlaybackQueue,
    private val exoPlayer: ExoPlayer,
    private val dataSourceFactory: DataSource.Factory
) : MediaSessionConnector.PlaybackPreparer {

    private var mediaItems: ArrayList<MediaMetadataCompat>? = null

    private var playlistSource: MediaSource? = null

    /**
     * Advertises only the media id and search actions; plain prepare and prepare from URI are not
     * listed.
     */
    override fun getSupportedPrepareActions(): Long =
        PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH

    override fun onPrepare(playWhenReady: Boolean) = Unit

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        musicSource.whenReady {

            // Matches on the metadata media id string; when mediaId is "0", the first item lacking
            // that key also matches.
            val itemToPlay: MediaMetadataCompat? = musicSource.find { item ->
                // Items without a media id are treated as id "0".
                val itemId: String = if (item.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) else "0"
                itemId == mediaId
            }

            if (itemToPlay == null) {
                // Nothing to play for an unknown media id.
            } else {
                val playlist = ArrayList<MediaMetadataCompat>()
                mediaItems = playlist

                // The copy holds every queue entry in queue order, not just the requested one.
                mediaItems?.addAll(musicSource)

                val mediaSource = createMediaSource(playlist, dataSourceFactory)
                playlistSource = mediaSource

                // indexOf finds the same object that find returned, so its index in the copy
                // equals its queue position; a match at the third entry gives seekTo(2, 0).
                val itemIndex = playlist.indexOf(itemToPlay)
                exoPlayer.prepare(mediaSource)
                exoPlayer.seekTo(itemIndex, 0L)
                exoPlayer.playWhenReady = playWhenReady
            }
        }
    }

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
        musicSource.whenReady {
            // Null extras become an empty bundle; an empty result leaves the player untouched.
            val metadataList = musicSource.getMediaItems(query, extras ?: Bundle.EMPTY)
            if (metadataList.isNotEmpty()) {
                val mediaSource = createMediaSource(metadataList, dataSourceFactory)
                exoPlayer.prepare(mediaSource)
                exoPlayer.playWhenReady = playWhenReady
            }
        }
    }

    /**
     * Returning false reports the command as not handled by this preparer.
     */
    override fun onCommand(
        player: Player,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ) = false

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) = Unit
}
