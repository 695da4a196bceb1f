/*
 * Serves a read-only content provider that returns the songs of one playlist. query ignores the
 * uri, projection, selection and sort order. It reads the playlist id saved under
 * PREF_DOWNLOADED_ID and returns that playlist's cursor from PlaylistDao. Writes are refused, with
 * null from insert and -1 from delete and update. onCreate must run first, because it sets up the
 * database and the DAO that query uses.
 */
package com.torlavan.app.musicdownloader.database

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import app.ads.AppPrefs
import app.database.schema.PlaylistDao
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R

class AppContentProvider : ContentProvider() {
    lateinit var appDatabase: AppDatabase
    var playlistDetailDao: PlaylistDao? = null

    override fun onCreate(): Boolean {
        // The shared database singleton is built from the application context, not from the
        // provider's context.
        appDatabase = AppDatabase.getInstance(context!!.applicationContext)
        playlistDetailDao = appDatabase.getPlaylistDetailDao()
        return true
    }

    @Nullable
    override fun query(
        @NonNull uri: Uri,
        @Nullable projection: Array<String?>?,
        @Nullable selection: String?,
        @Nullable selectionArgs: Array<String?>?,
        @Nullable sortOrder: String?
    ): Cursor? {
        val appPrefs = AppPrefs.instance
        // The id is read on every query, so a changed preference applies to the next query.
        val playlistId = appPrefs.get("PREF_DOWNLOADED_ID", Long::class.java)
        // Returns null when the DAO has not been set.
        return playlistDetailDao?.getPlaylistDetailCursor(playlistId)
    }

    @Nullable
    override fun getType(@NonNull uri: Uri): String =
        "vnd.android.cursor.dir/vnd.${App.application().getString(R.string.provider_authority)}.songs"

    @Nullable
    override fun insert(@NonNull uri: Uri, @Nullable values: ContentValues?): Uri? {
        return null
    }

    override fun delete(@NonNull uri: Uri, @Nullable selection: String?, @Nullable selectionArgs: Array<String?>?): Int = -1

    override fun update(
        @NonNull uri: Uri,
        @Nullable values: ContentValues?,
        @Nullable selection: String?,
        @Nullable selectionArgs: Array<String?>?
    ): Int = -1
}
