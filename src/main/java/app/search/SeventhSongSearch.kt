/*
 * Searches one more service and delivers SeventhSong results, read from the top-level data array,
 * through a SearchCallback. Unlike the page-based searches, the URL takes a result offset derived
 * from the page number. The rest of the flow matches the others: cancel by tag, build the URL,
 * then queue a GET StringRequest with a random user agent and the shared retry policy. onSuccess
 * is called once, with the parsed list.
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
import com.torlavan.app.musicdownloader.model.SeventhSong
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class SeventhSongSearch {
    var query = ""

    fun search(callback: SearchCallback<List<SeventhSong>>, tag: Any?, page: Int) {
        val queue: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        // Cancelling first drops any pending search with this tag without touching the request
        // added below; a null tag makes Volley throw.
        queue.cancelAll(tag)
        // This server pages by result offset, 20 results per page
        val url = App.getInstance().seventhServerUrl.replace("{query}", URLEncoder.encode(query, "UTF-8")).replace("{offset}", ((page - 1) * 20).toString())
        val request: Request<String> = object : StringRequest(0, url, Response.Listener<String> { json ->
            val gson = Gson()
            val result = ArrayList<SeventhSong>()
            try {
                val jsonArray = JSONObject(json).getJSONArray("data")
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // A non-object element throws JSONException, and the answer goes to onError.
                    result.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), SeventhSong::class.java))
                }
                callback.onSuccess(result)
            } catch (e: JSONException) {
                e.printStackTrace()
                // An unexpected body is a failed answer, not an empty or partial list.
                callback.onError(ParseError(e))
            }
        }, Response.ErrorListener { error ->
            error.printStackTrace()
            // Network and HTTP failures arrive here after retries, separate from parse failures.
            callback.onError(error)
        }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["User-Agent"] = RequestConfig.userAgents.random()
                return params
            }
        }
        request.setRetryPolicy(RequestConfig.retryPolicy)
        // The tag lets the next search's cancelAll remove this request while it is still queued.
        request.setTag(tag)
        val rq: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        rq.add(request)
    }
}
