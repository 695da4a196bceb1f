/*
 * Maps a song record with audio_id, songname and singername fields onto ISong. Every URL getter
 * returns an empty string, so only the id, title, artist and duration come from the record.
 */
package com.torlavan.app.musicdownloader.model

data class EightSong(
    private val audio_id: Int = 0,
    private val songname: String = "",
    private val singername: String = "",
    val hash: String = "",
    private val duration: Int = 0
) : ISong() {
    override fun getSongId(): Int =
        audio_id
    override fun getSongTitle(): String =
        songname
    override fun getSongArtist(): String =
        singername
    override fun getSongDownloadUrl(): String =
        ""
    override fun getSongOnlineUrl(): String =
        ""
    override fun getSongOfflineUrl(): String =
        ""
    override fun getSongThumbUrl(): String =
        ""
    /**
     * Scales the stored duration by 1000, so 215 becomes 215000.
     */
    override fun getSongDuration(): Int =
        duration * 1000
}
