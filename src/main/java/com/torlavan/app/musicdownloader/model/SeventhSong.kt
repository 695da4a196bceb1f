/*
 * Wraps a song record given by id, title, image URL and artist into ISong; it carries no playable,
 * offline or download URL, so all three URL getters return empty strings.
 */
package com.torlavan.app.musicdownloader.model

class SeventhSong(private val id: Int = 0, private val title: String = "", private val image_url: String = "", private val artist_title: String = "") : ISong() {
    override fun getSongId(): Int {
        return id
    }

    override fun getSongTitle(): String {
        return title
    }

    override fun getSongArtist(): String {
        return artist_title
    }

    override fun getSongThumbUrl(): String {
        return image_url
    }

    override fun getSongOnlineUrl(): String {
        return ""
    }

    override fun getSongOfflineUrl(): String {
        return ""
    }

    override fun getSongDownloadUrl(): String {
        return ""
    }

    override fun getSongDuration(): Int {
        // Scales duration by 1000, so 215 gives 215000, the same millisecond scale the other song
        // classes return.
        return duration * 1000
    }

    var duration = 0
        private set

}
