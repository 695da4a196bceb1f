/*
 * Runs one page of a search against the sixth server and turns the HTML reply into SixthSong
 * items. search first cancels earlier requests with the same tag. It then fills the server URL
 * template with the encoded query and the page number, and queues a GET with a randomly chosen
 * User-Agent. On success, each element with class sn_search_single_song becomes a SixthSong, in
 * page order. Volley errors go to onError unchanged.
 */
package app.search

import app.network.RequestConfig as Constants
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.model.SixthSong
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

class SixthSearch {
    /**
     * Read when search builds the URL, so it must be set before search is called.
     */
    var query: String = ""

    fun search(
        callback: SearchCallback<List<SixthSong>>, tag: Any, page: Int
    ) {
        // Start the song search process
        val context = App.instance.applicationContext

        // Cancelled requests never deliver their responses, so only the latest search for a tag
        // reaches its callback.
        RequestQueueHolder.getInstance(context)
            .queue.value.cancelAll (tag)

        // Example: query "a b" and page 2 turn {query} into "a+b" and {page} into "2".
        val url = App.instance.sixthServerUrl
            .replace("{query}", URLEncoder.encode(query, "UTF-8"))
            .replace("{page}", page.toString())

        val request: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            { response ->
                val doc: Document = Jsoup.parse(response)
                // A page with no matching elements produces an empty list passed to onSuccess, not
                // an error.
                val elements = doc.getElementsByClass("sn_search_single_song")
                val songList = ArrayList<SixthSong>()
                for (element in elements) {
                    val s = SixthSong(element)
                    songList.add(s)
                }
                callback.onSuccess(songList)
            },
            Response.ErrorListener { error ->
                callback.onError(error)
            }
        ) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()

                // A User-Agent is picked at random from the shared list each time Volley asks for
                // headers.
                params["User-Agent"] = Constants.userAgents.random()

                return params
            }
        }

        request.setShouldCache(Constants.shouldCache)
        // This tag is what a later search's cancelAll matches against.
        request.setTag(tag)
        RequestQueueHolder.getInstance(context)
            .queue.value
            .add(request)
    }
}
