package com.torlavan.app.musicdownloader.model

class FifthSong(
    val id: Int = 0,
    val title: String = "",
    val high_quality_url: String = "",
    val length: Int = 0
) : ISong() {
    override val songId: Int
        get() = id

    override val songTitle: String
        get() = title

    /**
     * The artist is always the literal "Unknown".
     */
    override val songArtist: String
        get() = "Unknown"

    /**
     * One URL serves both downloading and online playback.
     */
    override val songDownloadUrl: String
        get() = high_quality_url
    override val songOnlineUrl: String
        get() = high_quality_url
    override val songOfflineUrl: String
        get() = ""
    override val songThumbUrl: String
        get() = ""

    /**
     * The length is scaled by 1000, so 90 becomes 90000.
     */
    override val songDuration: Int
        get() = length * 1000
}
