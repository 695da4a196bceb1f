package com.torlavan.app.musicdownloader.model

class EighthSong(
    val music_id: Int = 0,
    val music_title: String = "",
    private val music_cover: String = "",
    private val music_title_url: String = "",
    val music_artist: String = ""
) : ISong() {

    /**
     * duration is not a constructor parameter. It stays 0 until assigned, which makes songDuration
     * 0.
     */
    var duration: Int = 0

    override val songId: Int
        get() = music_id
    override val songTitle: String
        get() = music_title
    override val songArtist: String
        get() = music_artist
    override val songDownloadUrl: String
        get() = ""
    override val songOnlineUrl: String
        get() = music_title_url
    override val songOfflineUrl: String
        get() = ""
    /**
     * A cover URL containing no_cover.jpg counts as having no thumbnail and yields an empty
     * string.
     */
    override val songThumbUrl: String
        get() = music_cover.takeIf { it.contains("no_cover.jpg").not() }
            ?: ""
    /**
     * The duration is scaled by 1000, so 180 becomes 180000.
     */
    override val songDuration: Int
        get() = duration * 1000
}
