/*
 * Handles the OK button of the song delete dialog. It dismisses the dialog and deletes the song's
 * offline file if it still exists, then asks the media scanner to rescan that path as audio/mp3.
 * Last, it runs DeleteSongCoroutine on the IO dispatcher in the view model's scope.
 */
package app.songlist

import android.content.DialogInterface
import android.media.MediaScannerConnection
import androidx.lifecycle.viewModelScope
import app.ads.MediaScanCompleteListener
import app.viewmodel.DeleteSongCoroutine
import app.viewmodel.MainActivityViewModel
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.model.ISong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class DeleteSongListener(
    private val viewModel: MainActivityViewModel,
    private val song: ISong
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        val songPath: String = song.getSongOfflineUrl()
        val file = File(songPath)

        if (file.exists()) {
            file.delete()
            // The scan runs only when a file was found, with the path of the file just deleted.
            MediaScannerConnection.scanFile(
                App.instance.applicationContext,
                arrayOf(songPath),
                arrayOf("audio/mp3"),
                MediaScanCompleteListener.getInstance()
            )
        }

        // This runs even when no file existed.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            DeleteSongCoroutine(
                viewModel,
                song
            )(this)
        }
    }
}
