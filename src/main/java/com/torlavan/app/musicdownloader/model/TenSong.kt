/*
 * Builds a song from one jsoup HTML element. Title and artist are read by class name, the stream
 * link from the first anchor's data-url, and the length from a minutes:seconds label. Each lookup
 * takes index 0, so a missing element throws during construction.
 */
package com.torlavan.app.musicdownloader.model

import org.jsoup.nodes.Element
import kotlin.random.Random

class TenSong(songElement: Element) : ISong() {
    private var title = ""
    private var artist = ""
    private var streamUrl = ""
    private var id = getRandomId()
    private var length = 0

    // Nine random digits, each from 1 to 8
    private fun getRandomId(): Int {
        val list = IntArray(9)
        for (i in 0..8) {
            list[i] = Random.nextInt(1, 9)
        }
        return list.joinToString("").toInt()
    }

    init {
        title = songElement.getElementsByClass("playlist-name-title")[0].text()
        artist = songElement.getElementsByClass("playlist-name-artist")[0].text()
        streamUrl = songElement.getElementsByTag("a")[0].attr("data-url")
        // The local name shadows the field, hence this.length below; "3:45" splits into 3 and 45,
        // which gives 225 seconds and a getSongDuration of 225000.
        val length = songElement.getElementsByClass("playlist-duration")[0].text().split(":")
        this.length = length[0].toInt() * 60 + length[1].toInt()
    }

    override fun getSongId(): Int {
        return id
    }

    override fun getSongTitle(): String {
        return title
    }

    override fun getSongArtist(): String {
        return artist
    }

    override fun getSongThumbUrl(): String {
        return ""
    }

    override fun getSongOnlineUrl(): String {
        return streamUrl
    }

    override fun getSongOfflineUrl(): String {
        return ""
    }

    override fun getSongDownloadUrl(): String {
        return streamUrl
    }

    override fun getSongDuration(): Int {
        return length * 1000
    }
}
