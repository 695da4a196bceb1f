/*
 * Lets the media session build its queue from the player's timeline, reading each entry's
 * description through one reused window.
 */
package app.media

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

/**
 * Provides the media description of each queue item from the tag of its timeline window.
 */
class MediaQueueNavigator(
    mediaSession: MediaSessionCompat
) : TimelineQueueNavigator(mediaSession) {

    /**
     * getWindow fills this window in place, so no new window is allocated for each queue item.
     */
    private val window = Timeline.Window()

    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        val currentTimeLine = player.currentTimeline
        val mediaItem = currentTimeLine.getWindow(windowIndex, window)

        // Every window's tag must be a MediaDescriptionCompat; any other tag, or no tag, makes
        // this cast throw.
        return mediaItem.tag as MediaDescriptionCompat
    }

}
