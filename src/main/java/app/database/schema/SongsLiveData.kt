/*
 * Points CursorLiveData at the device's external audio collection and names the columns to read,
 * so the base class posts a List of Song built from those rows. The CoroutineScope is the one the
 * base class's query handler uses to read cursor rows off the main thread.
 */
package app.database.schema

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.torlavan.app.musicdownloader.model.Song
import kotlinx.coroutines.CoroutineScope

/**
 * scope is public because CursorLiveData casts its owner to this class to launch the row reading.
 */
class SongsLiveData(context: Context, val scope: CoroutineScope) : CursorLiveData<List<Song>>(context) {

    /**
     * Because the observer is registered with descendants, a change to any external audio row
     * triggers a reload.
     */
    override val uri: Uri
        get() = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    /**
     * A getter, so a new array is built on each access. The numbered order is the column index in
     * every cursor returned.
     */
    override val projection: Array<String>
        get() = arrayOf(
            /* 0 */ MediaStore.Audio.Media._ID,
            /* 1 */ MediaStore.Audio.Media.TITLE,
            /* 2 */ MediaStore.Audio.Media.ARTIST,
            /* 3 */ MediaStore.Audio.Media.DATA,
            /* 4 */ MediaStore.Audio.Media.DISPLAY_NAME,
            /* 5 */ MediaStore.Audio.Media.DURATION,
            /* 6 */ MediaStore.Audio.Media.ALBUM_ID,
            /* 7 */ MediaStore.Audio.Media.DATE_ADDED,
            /* 8 */ MediaStore.Audio.Media.DATE_MODIFIED
        )
}
