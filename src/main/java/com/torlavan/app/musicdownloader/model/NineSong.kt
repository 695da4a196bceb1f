/*
 * Adapts one abslist element to ISong, carrying only id, title, artist, picture and duration.
 */
package com.torlavan.app.musicdownloader.model

/**
 * One element of the abslist array. The play link is resolved later from the id.
 */
class NineSong(
    private val DC_TARGETID: Int = 0,
    private val SONGNAME: String = "",
    private val ARTIST: String = "",
    private val hts_MVPIC: String = "",
    private val DURATION: Int = 0
) : ISong() {
    override fun getSongId(): Int = DC_TARGETID

    override fun getSongTitle(): String = SONGNAME

    override fun getSongArtist(): String = ARTIST

    override fun getSongThumbUrl(): String = hts_MVPIC

    /**
     * All three URLs are empty, so downloadAvailable returns true for these results.
     */
    override fun getSongOnlineUrl(): String = ""

    override fun getSongOfflineUrl(): String = ""

    override fun getSongDownloadUrl(): String = ""

    // Seconds to milliseconds
    override fun getSongDuration(): Int = DURATION * 1000
}
