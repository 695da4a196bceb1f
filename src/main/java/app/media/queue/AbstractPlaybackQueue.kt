/*
 * Lets callers wait for a queue to finish loading and searches the queue's own items by text. The
 * state setter and whenReady share one lock, so a callback can't be added after the flush that
 * should have run it.
 */
package app.media.queue

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat

/**
 * Load state shared by the queues: 1 created, 2 loading, 3 loaded, 4 failed. Actions asked for
 * before the load ends wait in whenReady and run once when the state becomes 3 or 4.
 */
abstract class AbstractPlaybackQueue : PlaybackQueue {

    private val onReadyListeners = mutableListOf<(Boolean) -> Unit>()

    var state: Int = 1
        set(value) {
            synchronized(onReadyListeners) {
                field = value
                // Each waiting callback runs once, with true for 3 and false for 4, while the lock
                // is held; later state changes don't call it again.
                if (value == 3 || value == 4) {
                    onReadyListeners.forEach { it(value == 3) }
                    onReadyListeners.clear()
                }
            }
        }

    /**
     * Runs the action now when loaded (returns true), or keeps it until the load ends (false).
     */
    override fun whenReady(listener: (Boolean) -> Unit): Boolean = synchronized(onReadyListeners) {
        if (state == 3 || state == 4) {
            listener(state == 3)
            true
        } else {
            onReadyListeners += listener
            false
        }
    }

    /**
     * The queue items whose title or artist contains the query, ignoring case.
     */
    override fun getMediaItems(parentId: String, options: Bundle): List<MediaMetadataCompat> =
        filter {
            // An item with no title or artist doesn't match, and an empty query matches every item
            // that has either one.
            it.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.contains(parentId, true) == true ||
                    it.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)?.contains(parentId, true) == true
        }
}
