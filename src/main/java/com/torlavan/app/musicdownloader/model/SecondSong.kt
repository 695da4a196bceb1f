/*
 * Adapts one data.songs element to ISong.
 */
package com.torlavan.app.musicdownloader.model

/**
 * One element of data.songs. The result carries its own play link, so it needs no check.
 */
class SecondSong(
    private val id: Int = 0,
    private val title: String = "",
    private val artist: String = "",
    private val thumb: String = "",
    private val url: String = "",
    private val duration: Int = 0
) : ISong() {
    override fun getSongId(): Int = id

    override fun getSongTitle(): String = title

    override fun getSongArtist(): String = artist

    override fun getSongThumbUrl(): String = thumb

    /**
     * The online and download URLs are the same link and the offline URL is empty, so
     * downloadAvailable returns true.
     */
    override fun getSongOnlineUrl(): String = url

    override fun getSongOfflineUrl(): String = ""

    override fun getSongDownloadUrl(): String = url

    // Seconds to milliseconds
    override fun getSongDuration(): Int = duration * 1000
}
