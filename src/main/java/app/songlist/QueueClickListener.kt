/*
 * Handles taps on a play-queue row. The delete button runs RemoveFromQueueCoroutine on the IO
 * dispatcher. Any other tap stores the tapped song's id as the pending media id and re-queues the
 * adapter's whole list, together with the check parameters built from that song.
 */
package app.songlist

import android.view.View
import androidx.lifecycle.viewModelScope
import app.ads.AppPrefs
import app.ads.SongUtils
import app.viewmodel.RemoveFromQueueCoroutine
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.CheckParams
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QueueClickListener(private val adapter: QueueSongAdapter, private val song: ISong) : View.OnClickListener {
    override fun onClick(view: View) {
        val checkParams: CheckParams? = SongUtils.createCheckParams(song)
        if (view.id == R.id.btn_delete) {
            adapter.viewModel.viewModelScope.launch(Dispatchers.IO) {
                RemoveFromQueueCoroutine(
                    adapter.viewModel,
                    song
                )(this)
            }
        } else {
            // The pending id is stored before the queue is submitted.
            val songId = song.getSongId().toString()
            AppPrefs.getInstance().put("PREF_PENDING_MEDIA_ID", songId)

            val queueItems: List<Song> = adapter.items.map {
                it.toSong()
            }

            adapter.viewModel.addSongsToQueue(
                queueItems.toMutableList(),
                checkParams
            )
        }
    }
}
