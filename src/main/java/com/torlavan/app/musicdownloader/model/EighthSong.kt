/*
 * Maps a music record onto ISong, taking the online URL from music_title_url and the thumbnail
 * from music_cover. The download and offline URLs are always empty.
 */
package com.torlavan.app.musicdownloader.model

class EighthSong(
    val music_id: Int = 0,
    val music_title: String = "",
    private val music_cover: String = "",
    private val music_title_url: String = "",
    val music_artist: String = ""
) : ISong() {

    /**
     * Not set by the constructor, so getSongDuration returns 0 until this field is assigned.
     */
    var duration: Int = 0

    override fun getSongId(): Int =
        music_id
    override fun getSongTitle(): String =
        music_title
    override fun getSongArtist(): String =
        music_artist
    override fun getSongDownloadUrl(): String =
        ""
    override fun getSongOnlineUrl(): String =
        music_title_url
    override fun getSongOfflineUrl(): String =
        ""
    /**
     * A cover path that contains no_cover.jpg counts as no thumbnail, so ".../no_cover.jpg"
     * becomes "".
     */
    override fun getSongThumbUrl(): String =
        music_cover.takeIf { it.contains("no_cover.jpg").not() }
            ?: ""
    override fun getSongDuration(): Int =
        duration * 1000
}
