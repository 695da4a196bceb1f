/*
 * Turns an HTML search page into TenSong items. It parses the body with Jsoup, takes every li
 * element inside the element with id xbody-left, builds one TenSong from each in page order and
 * passes the list to onSuccess.
 */
package app.search

import com.android.volley.Response
import com.torlavan.app.musicdownloader.model.TenSong
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.util.ArrayList

class TenSongResponseListener(
    private val searchState: SearchState,
    private val callback: SearchCallback<List<TenSong>>
) : Response.Listener<String> {
    override fun onResponse(response: String) {
        val doc: Document = Jsoup.parse(response)
        // getElementsByTag searches all descendants, so nested li elements also become items. If
        // there is no xbody-left element, a NullPointerException is thrown and onSuccess is not
        // called.
        val elements = doc.getElementById("xbody-left").getElementsByTag("li")
        val songList = ArrayList<TenSong>()
        for (element in elements) {
            val s: TenSong = TenSong(element)
            songList.add(s)
        }
        callback.onSuccess(songList)
    }
}
