/*
 * Searches another music service and delivers NineSong results, read from the top-level abslist
 * array, through a SearchCallback. The steps are to cancel by tag, fill the URL template, queue a
 * GET StringRequest on the shared queue and map each element with Gson. onSuccess is called once,
 * with the full list. This search shifts the page number down by one before substitution, so page
 * 1 is sent as "0" and page 3 as "2". query must be set before search runs.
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
import com.torlavan.app.musicdownloader.model.NineSong
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class NineSongSearch {
    var query = ""

    fun search(
        callback: SearchCallback<List<NineSong>>,
        tag: Any?,
        page: Int
    ) {
        val rq: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        // Cancelling here, before the add below, keeps the new request alive while dropping older
        // ones with this tag; a null tag makes Volley throw.
        rq.cancelAll(tag)
        // This server counts pages from zero
        val url =
            App.getInstance()
                .nineServerUrl
                .replace("{query}", URLEncoder.encode(query, "UTF-8"))
                .replace("{page}", (page - 1).toString())
        val r: Request<String> =
            object : StringRequest(0,
                url,
                Response.Listener<String> { json ->
                    val gson = Gson()
                    val songs = ArrayList<NineSong>()
                    try {
                        val jsonArray = JSONObject(json).getJSONArray("abslist")
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            // Each element is re-serialized and mapped by Gson. A non-object
                            // element throws JSONException, and the answer goes to onError.
                            songs.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), NineSong::class.java))
                        }
                        callback.onSuccess(songs)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A malformed body is a failed answer, not an empty or partial list.
                        callback.onError(ParseError(e))
                    }
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                    // Network, timeout and HTTP status failures land here once the retry policy
                    // gives up, apart from the parse failures handled above.
                    callback.onError(error)
                }) {
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // A fresh random user agent is chosen on every headers call.
                    params["User-Agent"] = RequestConfig.userAgents.random()
                    return params
                }
            }
        r.setRetryPolicy(RequestConfig.retryPolicy)
        r.setTag(tag)
        rq.add(r)
    }

}
