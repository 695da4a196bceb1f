/*
 * Searches one remote music service for songs matching query and hands a page of EighthSong
 * objects to a SearchCallback. search first cancels any queued request with the same tag. It then
 * fills the app's URL template and adds a GET StringRequest to the shared queue from
 * RequestQueueHolder. The response body is walked as data.music.data, and Gson maps each element.
 * onSuccess gets the list only after every element has parsed. Set query before calling search,
 * because it is read when the URL is built.
 */
package app.search

import app.network.RequestConfig
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.model.EighthSong
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class EighthSongSearch {
    var query = ""

    fun search(
        callback: SearchCallback<List<EighthSong>>,
        tag: Any?,
        page: Int
    ) {
        val searchQueue: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        // Cancelling before adding means an earlier search under the same tag never reaches its
        // callback, while the new request is untouched; Volley rejects a null tag here with an
        // exception.
        searchQueue.cancelAll(tag)
        // URLEncoder escapes braces, so the encoded query cannot create a new {page} placeholder,
        // and "a b" becomes "a+b"; page goes in unchanged, so page 2 yields "2".
        val url =
            App.getInstance()
                .eighthServerUrl
                .replace("{query}", URLEncoder.encode(query, "UTF-8"))
                .replace("{page}", page.toString())
        val songsRequest: Request<String> =
            object : StringRequest(0, url, Response.Listener<String> { json ->
                val gson = Gson()
                val songs = ArrayList<EighthSong>()
                try {
                    val jsonArray = JSONObject(json).getJSONObject("data").getJSONObject("music")
                        .getJSONArray("data")
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        songs.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), EighthSong::class.java))
                    }
                    callback.onSuccess(songs)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // An unexpected body reaches onError, not an empty or partial list.
                    callback.onError(ParseError(e))
                }
            }, Response.ErrorListener { volleyError ->
                volleyError.printStackTrace()
                // Network and HTTP failures reach onError here, parse failures above.
                callback.onError(volleyError)
            }) {
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // A user agent is drawn again each time Volley asks for the headers.
                    params["User-Agent"] = RequestConfig.userAgents.random()
                    return params
                }
            }
        songsRequest.setRetryPolicy(RequestConfig.retryPolicy)
        // The tag lets the next search's cancelAll drop this request if it is still pending.
        songsRequest.setTag(tag)
        val queue = RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        queue.add(songsRequest)
    }
}
