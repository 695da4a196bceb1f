/*
 * Builds the search URL from a template, sends it through the shared Volley queue and turns the
 * JSON answer into EightSong objects for the callback. The tag both cancels older requests and
 * marks the new one. Every failure, whether network or parse, reaches onError.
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
import com.torlavan.app.musicdownloader.model.EightSong
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs one search against the server behind eightServerUrl. Set query before each call; the page
 * is sent as given.
 */
class EightSongSearch {
    var query = ""

    fun search(callback: SearchCallback<List<EightSong>>, tag: Any?, page: Int) {
        val eightQueue: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        // Drops any pending request with the same tag, so only the newest search for that tag
        // reports back. Volley rejects a null tag here.
        eightQueue.cancelAll(tag)
        // For example, query "rock ballads" with page 2 fills {query} with "rock+ballads" and
        // {page} with "2"; a placeholder that is absent from the template is simply not filled.
        val url =
            App.getInstance().eightServerUrl.replace("{query}", URLEncoder.encode(query, "UTF-8"))
                .replace("{page}", page.toString())
        val request: Request<String> = object : StringRequest(0, url, Response.Listener<String> { json ->
            val gson = Gson()
            val songs = ArrayList<EightSong>()
            try {
                // Expects data.info to be an array. A missing key or a non-object element stops
                // parsing, and the answer goes to onError.
                val jsonArray = JSONObject(json).getJSONObject("data").getJSONArray("info")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // Each element is turned back into text and read by Gson into one EightSong.
                    songs.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), EightSong::class.java))
                }
                callback.onSuccess(songs)
            } catch (e: JSONException) {
                e.printStackTrace()
                // An unexpected body is a failed answer, not an empty or partial list.
                callback.onError(ParseError(e))
            }
        },
            Response.ErrorListener { error ->
                error.printStackTrace()
                // Network errors, timeouts included, are passed on unchanged.
                callback.onError(error)
            }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = java.util.HashMap()
                // A User-Agent is drawn at random from the shared list on every request.
                params["User-Agent"] = RequestConfig.userAgents.random()
                return params
            }
        }
        // From RequestConfig: a 15000 ms first timeout and at most one retry.
        request.setRetryPolicy(RequestConfig.retryPolicy)
        // Setting the tag here is what lets the next search with the same tag cancel this one.
        request.setTag(tag)
        val queue: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        queue.add(request)
    }
}
