/*
 * Adapts a song record with a singer list and album id to ISong. Thumbnail URLs come from a
 * template on the App instance, and the online and download URLs are empty.
 */
package com.torlavan.app.musicdownloader.model

import com.torlavan.app.musicdownloader.App

const val IMAGE_ID = "{id}"
const val URL_ID = "{id}"
const val URL_KEY = "{key}"
const val URL_URL = "{url}"

class ThirdSong(val songid: Int = 0, val albummid: String = "", val songmid: String = "", val singer: List<Singer>?, val songname: String = "", val size128: Int = 0, ) : ISong() {
    override fun getSongId(): Int {
        return songid
    }

    override fun getSongTitle(): String {
        return songname
    }

    override fun getSongArtist(): String {
        // Uses the first singer only; a null or empty list yields an empty artist.
        return if (singer?.isNotEmpty()==true) singer[0].name else ""
    }

    override fun getSongThumbUrl(): String {
        return App.getInstance().getThirdServerImageUrl().replace(IMAGE_ID, albummid)
    }

    override fun getSongOnlineUrl(): String {
        return ""
    }

    override fun getSongOfflineUrl(): String {
        return ""
    }

    override fun getSongDownloadUrl(): String {
        return getSongOnlineUrl()
    }

    // A 128 kbps file holds 16 bytes per millisecond
    override fun getSongDuration(): Int {
        // For example, a size128 of 3200000 bytes gives 200000 ms.
        return size128 / 16
    }
}
