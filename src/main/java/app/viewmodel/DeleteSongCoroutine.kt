package app.viewmodel

import com.torlavan.app.musicdownloader.model.ISong
import kotlinx.coroutines.CoroutineScope

/**
 * Body launched by DeleteSongListener: removes the song by its id and by its title.
 */
internal class DeleteSongCoroutine(
    private val viewModel: MainActivityViewModel,
    private val song: ISong
) {

    /**
     * Deletes by id, then by title, so other rows sharing the title are removed too.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.playlistDao.deleteSongById(song.songId)
        viewModel.playlistDao.deleteSongByTitle(song.songTitle)
    }
}
