package com.torlavan.app.musicdownloader.model

data class EightSong(
    private val audio_id: Int = 0,
    private val songname: String = "",
    private val singername: String = "",
    val hash: String = "",
    private val duration: Int = 0
) : ISong() {
    override val songId: Int
        get() = audio_id
    override val songTitle: String
        get() = songname
    override val songArtist: String
        get() = singername
    /**
     * This source carries no URLs, so download, online, offline and thumbnail are all empty
     * strings.
     */
    override val songDownloadUrl: String
        get() = ""
    override val songOnlineUrl: String
        get() = ""
    override val songOfflineUrl: String
        get() = ""
    override val songThumbUrl: String
        get() = ""
    /**
     * The duration is scaled by 1000, so 215 becomes 215000. Values above 2147483 overflow Int.
     */
    override val songDuration: Int
        get() = duration * 1000
}
