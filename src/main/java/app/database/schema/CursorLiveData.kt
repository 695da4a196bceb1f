/*
 * Loads MediaStore audio rows in the background while the LiveData has observers, and reloads them
 * whenever the observed content changes. onActive builds an AsyncQueryHandler and a
 * ContentObserver bound to it, registers the observer and starts the first query. onInactive
 * cancels pending queries, unregisters the observer and closes the stored cursor. Each completed
 * query hands its cursor to the owner, and a coroutine in the owner's scope reads the rows into a
 * Song list on the IO dispatcher, closes the cursor and posts the list. Both query paths use the
 * same selection (music rows with size above zero) and order (newest DATE_ADDED first).
 */
package app.database.schema

import android.content.AsyncQueryHandler
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torlavan.app.musicdownloader.model.Song
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch

/**
 * Base class for LiveData that loads and observes a local Cursor.
 */
abstract class CursorLiveData<T>(
    private val context: Context
) : MutableLiveData<T>() {

    /**
     * Non-null only between onActive and onInactive, so requery and observer callbacks do nothing
     * while there are no observers.
     */
    private var queryHandler: CursorQueryHandler<T>? = null
    private var observer: ContentObserver? = null
    /**
     * Holds the latest cursor handed back by the handler, so that onInactive can close it.
     */
    private var cursor: Cursor? = null
    /**
     * The subclass supplies the URI and columns; the same uri is used both to query and to
     * register the observer.
     */
    protected abstract val uri: Uri
    protected abstract val projection: Array<String>

    override fun onActive() {
        Log.d(TAG, "onActive: startQuery + registerContentObserver")
        // A new handler is made on every activation. The handler delivers onQueryComplete on the
        // looper of the thread that built it, which is the thread calling onActive.
        queryHandler = CursorQueryHandler(context.contentResolver, this)
        // Change notifications are delivered on the query handler's thread
        observer = object : ContentObserver(queryHandler) {
            // Runs the same query as requery with the same token 1, so a change notification
            // simply reloads the whole list. Any change to the selection or order has to be made
            // in both places.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Log.d(TAG, "Observer onChange $selfChange")
                queryHandler?.startQuery(
                    /* token = */ 1, /* cookie = */
                    null, /* uri = */
                    this@CursorLiveData.uri, /* projection = */
                    this@CursorLiveData.projection, /* selection = */
                    MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.SIZE
                            + " > 0", /* selectionArgs = */
                    null, /* orderBy = */
                    MediaStore.Audio.Media.DATE_ADDED + " DESC"
                )
            }
        }
        // Passing true for notifyForDescendants makes changes to any row URI under uri trigger
        // onChange, not just changes to uri itself.
        observer?.let { contentObserver ->
            context.contentResolver.registerContentObserver(uri, true, contentObserver)
        }
        // Starts the first load at once rather than waiting for a change notification.
        requery()
    }

    override fun onInactive() {
        Log.d(TAG, "onInactive: cancelOperation + unregisterContentObserver + closeCursor")
        // Token 1 is the token every query uses, so this drops any query that is still queued.
        queryHandler?.cancelOperation(1)
        queryHandler = null
        observer?.let { contentObserver ->
            context.contentResolver.unregisterContentObserver(contentObserver)
        }
        observer = null
        cursor?.close()
        cursor = null
    }

    /**
     * Can be called from outside to force a reload; it has no effect while inactive because
     * queryHandler is null.
     */
    fun requery() {
        queryHandler?.startQuery(
            /* token = */ 1, /* cookie = */
            null, /* uri = */
            uri, /* projection = */
            projection, /* selection = */
            MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.SIZE + " > 0", /* selectionArgs = */
            null, /* orderBy = */
            MediaStore.Audio.Media.DATE_ADDED + " DESC"
        )
    }

    /**
     * Keeps a reference to its owner so it can store the new cursor and post the result.
     */
    private class CursorQueryHandler<T>(resolver: ContentResolver,
                                        private val owner: CursorLiveData<T>) : AsyncQueryHandler(resolver) {

        /**
         * A null cursor means the query produced nothing, so no value is posted and observers keep
         * the previous list.
         */
        override fun onQueryComplete(token: Int, cookie: Any?, cursor: Cursor?) {
            super.onQueryComplete(token, cookie, cursor)
            Log.d(TAG, "onQueryComplete $token - cursor: ${cursor?.count}")
            cursor?.let {
                // The previous cursor is closed by its own reader below, once it has been read.
                owner.cursor = it
                Log.d(TAG, "Change new value count: ${owner.cursor?.count}")
                // The cursor is copied into a local so that the coroutine reads this result, even
                // if a later query replaces owner.cursor first.
                val currentCursor = owner.cursor
                (owner as SongsLiveData).scope.launch(IO) {
                    val result = ArrayList<Song>()
                    try {
                        // An empty cursor fails moveToFirst, so an empty list is posted and
                        // observers still get an update.
                        if (currentCursor != null && currentCursor.moveToFirst()) {
                            do {
                                val song = Song(currentCursor)
                                result.add(song)
                            } while (currentCursor.moveToNext())
                        }
                    } catch (exception: Exception) {
                        // An exception ends the loop early, and the rows read before it are still
                        // posted, because postValue runs after the finally block.
                        FirebaseCrashlytics.getInstance()
                            .recordException(exception)
                    } finally {
                        // Closes the cursor whether reading succeeded or not.
                        currentCursor?.close()
                    }
                    (owner as SongsLiveData).postValue(result)
                }
            }
        }
    }

    companion object {
        private const val TAG = "CursorLiveData"
    }
}
