/*
 * Fills in a missing track duration in the session metadata once playback is ready, and reports
 * playback errors to Crashlytics.
 */
package app.media

import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torlavan.app.musicdownloader.media.MusicService

class PlayerEventListener(private val service: MusicService) : Player.Listener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            val player = MusicService.getPlayerOf(service)
            val duration = player.duration
            val currentMediaMetadata = service.mediaController.metadata

            // getLong returns 0 when the key is absent, so this covers both a missing and a zero
            // duration, and a duration already set is left alone.
            if (currentMediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) == 0L) {
                // An unknown duration comes back negative and is skipped; a known one, such as
                // 215000 ms, is written.
                if (duration > 0) {
                    val songMetadataWithDuration = MediaMetadataCompat.Builder(currentMediaMetadata)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                        .build()
                    service.mediaSession.setMetadata(songMetadataWithDuration)
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        FirebaseCrashlytics.getInstance().recordException(error)
    }
}
