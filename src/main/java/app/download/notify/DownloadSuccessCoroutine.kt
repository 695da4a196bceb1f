/*
 * Runs once a download has finished. It counts the success, turns the song into an offline copy
 * that points at the downloaded file, and writes that copy under a playlist id read from prefs. It
 * then either asks the media scanner to index the file or hands the offline song to SongTagEditor.
 * DownloadTaskListener.taskEnd calls it on an IO coroutine, so the database and file work happen
 * off the main thread.
 */
package app.download.notify

import android.media.MediaScannerConnection
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.getOfflineSong
import app.ads.AppPrefs
import app.ads.MediaScanCompleteListener
import app.ads.SongTagEditor
import com.liulishuo.okdownload.DownloadTask

/**
 * song supplies the metadata and task supplies the downloaded file; both are read only inside
 * invoke.
 */
class DownloadSuccessCoroutine(private val song: ISong, private val task: DownloadTask) {

    /**
     * The steps run in a fixed order, and a failing database update is recorded but does not stop
     * the scan or tagging step that follows.
     */
    operator fun invoke() {
        val appContext = App.application().applicationContext
        val db = AppDatabase.getInstance(appContext)

        val playlistSongDao = db.getPlaylistDetailDao()

        // Every call counts one successful download.
        AppPrefs.instance().put("PREF_DOWNLOAD_SUCCESS_COUNT", AppPrefs.instance().get("PREF_DOWNLOAD_SUCCESS_COUNT", Int::class.java) + 1)

        // task.file must be non-null here, or !! throws.
        val filePath = task.file!!.absolutePath
        val offlineSong = song.getOfflineSong(filePath)

        try {
            var downloadedID = AppPrefs().get("PREF_DOWNLOADED_ID", Long::class.java)
            // A stored id of zero or below falls back to 2, so -1 and 0 both become 2 while 5 is
            // used as is.
            if (downloadedID <= 0) {
                downloadedID = 2
            }
            playlistSongDao.updateSong(downloadedID, offlineSong)
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        // A blank thumbnail URL sends the file straight to the media scanner as audio/mp3;
        // otherwise SongTagEditor gets the offline song and no scan is requested here.
        if (offlineSong.songThumbUrl.isBlank()) {
            MediaScannerConnection.scanFile(
                App.application().applicationContext,
                arrayOf(task.file!!.absolutePath), arrayOf("audio/mp3"),
                MediaScanCompleteListener
            )
        } else {
            SongTagEditor(offlineSong)
        }
    }
}
