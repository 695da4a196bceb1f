/*
 * Room result class whose relation lists are filled by matching the embedded row's ids;
 * Playlist.id is the primary key, so playlists holds at most one element.
 */
package com.torlavan.app.musicdownloader.model

import androidx.room.Embedded
import androidx.room.Relation

/**
 * One playlist_detail row with its playlist and its song.
 */
class PlaylistDetailSongs {
    @Embedded
    lateinit var playlistDetail: PlaylistDetail

    @Relation(parentColumn = "playlistId", entityColumn = "id")
    var playlists: List<Playlist> = ArrayList()

    @Relation(parentColumn = "songId", entityColumn = "id")
    var songs: List<Song> = ArrayList()
}
