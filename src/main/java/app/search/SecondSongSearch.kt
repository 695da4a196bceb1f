/*
 * Searches another music service and delivers SecondSong results, read from data.songs, through a
 * SearchCallback. search cancels requests with the same tag and fills page and query into the
 * configured URL. It attaches browser-like headers, including a configured Referer, and queues a
 * GET StringRequest on the shared queue. Parsing runs in the response listener, and only a fully
 * parsed list reaches onSuccess.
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
import com.torlavan.app.musicdownloader.model.SecondSong
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class SecondSongSearch {
    var query = ""

    fun search(callback: SearchCallback<List<SecondSong>>, tag: Any?, page: Int) {
        val secondQueue: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        // Cancel runs before the add below so only the newest request for this tag answers; a null
        // tag makes Volley throw.
        secondQueue.cancelAll(tag)
        // Page is filled before query, but URLEncoder turns braces into %7B and %7D, so the
        // encoded query cannot create a placeholder and the order does not change the result; page
        // 4 yields "4".
        val url =
            App.getInstance().secondServerUrl.replace("{page}", page.toString())
                .replace("{query}", URLEncoder.encode(query, "UTF-8"))
        val request: Request<String> = object : StringRequest(
            0, url, Response.Listener<String> { json ->
                val gson = Gson()
                val songs = ArrayList<SecondSong>()
                try {
                    // A missing data object or songs array throws JSONException and goes to
                    // onError as a ParseError.
                    val jsonArray = JSONObject(json).getJSONObject("data").getJSONArray("songs")
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        songs.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), SecondSong::class.java))
                    }
                    callback.onSuccess(songs)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A parse failure is reported as an error, not as an empty or partial list.
                    callback.onError(ParseError(e))
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                callback.onError(error)
            }) {
            // Headers are rebuilt on each call, so the user agent can differ between calls, and
            // the Referer is read from the app object at that moment.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Referer"] = App.getInstance().secondServerReferrerHeader
                headers["Accept"] = "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01"
                headers["Accept-Language"] = "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3"
                headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
                headers["User-Agent"] = RequestConfig.userAgents.random()
                return headers
            }
        }
        request.setRetryPolicy(RequestConfig.retryPolicy)
        request.setTag(tag)
        val queue: RequestQueue =
            RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value
        queue.add(request)
    }
}
