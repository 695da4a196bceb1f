/*
 * Builds a song from one jsoup HTML element during construction, reading title, artist, stream
 * link and thumbnail from fixed class names and tags. The same link is returned as both the online
 * and download URL. The id is random for each instance, so parsing the same element twice gives
 * two different ids.
 */
package com.torlavan.app.musicdownloader.model

import org.jsoup.nodes.Element
import kotlin.random.Random

class SixthSong(songElement: Element) : ISong() {
    private var title = ""
    private var artist = ""
    private var streamUrl = ""
    private var thumb = ""
    private var id = getRandomId()
    private var length = 0

    // Nine random digits, each from 1 to 8
    private fun getRandomId(): Int {
        val list = IntArray(9)
        for (i in 0..8) {
            list[i] = Random.nextInt(1, 9)
        }
        // Joining gives a nine-digit string such as 418273651; the largest possible value,
        // 888888888, still fits in an Int, so toInt cannot overflow.
        return list.joinToString("").toInt()
    }

    init {
        title = songElement.getElementsByClass("title_song")[0].text()
        artist = songElement.getElementsByClass("singer_song")[0].text()
        streamUrl = songElement.getElementsByTag("a")[0].attr("href")
        thumb = songElement.getElementsByTag("a")[0].getElementsByTag("img")[0].attr("data-src")
        if (thumb.contains("song/None")) {
            thumb = ""
        }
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
        return thumb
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
