/*
 * Represents a song kept on the device, built either from a media storage cursor or from a
 * database cursor; the secondary constructor handles both column layouts. Equality compares every
 * field, so two copies differ as soon as the mutable onlinePath changes.
 */
package com.torlavan.app.musicdownloader.model

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import java.io.Serializable

data class Song(val id: Int, val title: String = "", val artist: String = "", val thumb: String = "", var onlinePath: String = "", val offlinePath: String = "", val duration: Int = 0) : ISong(), Serializable {

    override fun getSongId(): Int {
        return id
    }

    override fun getSongTitle(): String {
        return title
    }

    override fun getSongArtist(): String {
        return artist
    }

    override fun getSongThumbUrl(): String {
        return thumb
    }

    override fun getSongOnlineUrl(): String {
        return onlinePath
    }

    override fun getSongOfflineUrl(): String {
        return offlinePath
    }

    override fun getSongDownloadUrl(): String {
        return onlinePath
    }

    /**
     * Returned as stored, with no scaling by 1000 as in the classes built from seconds.
     */
    override fun getSongDuration(): Int {
        return duration
    }

    override fun equals(other: Any?): Boolean {
        if (other is Song) {
            return id == other.id && title == other.title && artist == other.artist && thumb == other.thumb
                    && onlinePath == other.onlinePath && offlinePath == other.offlinePath
                    && duration == other.duration
        }
        // Anything that is not a Song falls back to the inherited equals.
        return super.equals(other)
    }

    /**
     * Column order depends on type. Storage rows have the path at 3, the duration at 5 and an
     * album id at 6, which is appended to the album-art content URI. Database rows have the thumb,
     * online path, offline path and duration at 3 to 6.
     */
    constructor(cursor: Cursor, type: Int = TYPE_STORAGE) : this(
            id = cursor.getInt(0),
            title = cursor.getString(1),
            artist = cursor.getString(2),
            thumb = if (type == TYPE_STORAGE)
                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getInt(6).toLong()).toString()
            else
                cursor.getString(3),
            onlinePath = if (type == TYPE_STORAGE) "" else cursor.getString(4),
            offlinePath = if (type == TYPE_STORAGE) cursor.getString(3) else cursor.getString(5),
            duration = if (type == TYPE_STORAGE) cursor.getInt(5) else cursor.getInt(6)
    )

    companion object {
        const val TYPE_STORAGE = 0
        const val TYPE_DATABASE = 1
    }
}

/** The same song, stored at a file on the device. */
fun ISong.getOfflineSong(path: String): Song = toSong().copy(offlinePath = path)
