/*
 * Room join row between playlists and songs. The pair of ids is the key, so a song appears at most
 * once per playlist and inserting the same pair again conflicts. Both foreign-key columns are
 * indexed for the cascades and lookups.
 */
package com.torlavan.app.musicdownloader.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Links a song into a playlist. Deleting the playlist or the song deletes the link.
 */
@Entity(
    tableName = "playlist_detail",
    primaryKeys = ["playlistId", "songId"],
    foreignKeys = [
        ForeignKey(entity = Playlist::class, parentColumns = ["id"], childColumns = ["playlistId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Song::class, parentColumns = ["id"], childColumns = ["songId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("playlistId"), Index("songId")]
)
class PlaylistDetail(val playlistId: Long, val songId: Int, val createdAt: Long = System.currentTimeMillis())
