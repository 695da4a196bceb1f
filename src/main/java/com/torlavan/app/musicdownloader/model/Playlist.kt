/*
 * Room entity for the playlists table, which also holds the system Queue and Downloaded playlists;
 * createdAt defaults to the construction time in milliseconds.
 */
package com.torlavan.app.musicdownloader.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A named list of songs. The id is given by the database on insert (0 stores as a new id).
 */
@Entity(tableName = "playlists")
class Playlist(
    val name: String,
    val isSystem: Boolean = false,
    val isQueue: Boolean = false,
    val albumId: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
