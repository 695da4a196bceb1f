/*
 * Maps a record onto ISong and uses high_quality_url for both download and online playback. The
 * artist is always "Unknown", and the thumbnail and offline URLs are always empty.
 */
package com.torlavan.app.musicdownloader.model

class FifthSong(
    val id: Int = 0,
    val title: String = "",
    val high_quality_url: String = "",
    val length: Int = 0
) : ISong() {
    override fun getSongId(): Int =
        id

    override fun getSongTitle(): String =
        title

    override fun getSongArtist(): String =
        "Unknown"

    override fun getSongDownloadUrl(): String =
        high_quality_url
    override fun getSongOnlineUrl(): String =
        high_quality_url
    override fun getSongOfflineUrl(): String =
        ""
    override fun getSongThumbUrl(): String =
        ""

    /**
     * Scales length by 1000, so a length of 180 returns 180000.
     */
    override fun getSongDuration(): Int =
        length * 1000
}
