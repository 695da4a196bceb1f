/*
 * Contract for a queue of MediaMetadataCompat items that is iterable and loaded by a suspending
 * call, with LiveData and a callback for readiness.
 */
package app.media.queue

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import androidx.lifecycle.LiveData

interface PlaybackQueue : Iterable<MediaMetadataCompat> {

    fun getMediaItems(parentId: String, options: Bundle): List<MediaMetadataCompat>

    fun whenReady(listener: (Boolean) -> Unit): Boolean

    suspend fun loadQueue()
    val queueLiveData: LiveData<Boolean>
}
