package app.viewmodel

import com.torlavan.app.musicdownloader.model.ISong
import app.ads.AppPrefs
import kotlinx.coroutines.CoroutineScope

/**
 * Body launched by QueueClickListener's delete button: removes the song from the queue playlist.
 */
internal class RemoveFromQueueCoroutine(
    private val viewModel: MainActivityViewModel,
    private val song: ISong
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val dao = viewModel.playlistDao
        // Creates the shared AppPrefs on first use, as the view models do.
        val sharedPref = AppPrefs.instance
        var queueId: Long = sharedPref["PREF_QUEUE_ID", Long::class.java]
        // An id of 0 or less means the preference is unset, so queue playlist 1 is used. This is
        // the same default as QueueViewModel.
        if (queueId <= 0) queueId = 1
        dao.removeSongFromPlaylistDetail(queueId, song.songId)
    }
}
