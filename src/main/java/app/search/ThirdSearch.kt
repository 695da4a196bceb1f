/*
 * Runs one page of a search against the third server and turns its JSON reply into ThirdSong
 * items. search cancels earlier requests with the same tag and fills the URL template with the
 * encoded query and the page number. It then queues a GET whose headers carry a configured
 * Referer, fixed Accept, Accept-Language and Content-Type values, and a random User-Agent. The
 * reply's data.song.list array is mapped element by element with Gson and passed to onSuccess. A
 * JSON structure error, or a Volley error, is passed to onError instead.
 */
package app.search

import app.network.RequestConfig as Constants
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.model.ThirdSong
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ThirdSearch {
    /**
     * Read when the URL is built; set it before calling search.
     */
    var query : String = ""



    fun search(
        callback: SearchCallback<List<ThirdSong>>, tag: Any, page: Int
    ) {
        // Start the song search process
        val context = App.instance.applicationContext
        // Drops queued or running requests with the same tag, so their responses are never
        // delivered.
        RequestQueueHolder.getInstance( context ).queue.value.cancelAll(tag)

        // Example: query "a b" and page 3 turn {query} into "a+b" and {page} into "3".
        val url = App.instance.thirdServerUrl
            .replace( "{query}",  URLEncoder.encode( query, "UTF-8" ) )
            .replace( "{page}", page.toString() )

        val request: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response: String ->
                val gson: Gson = Gson()

                val songs: MutableList<ThirdSong> = ArrayList()
                try {
                    // A body that is not a JSON object also throws JSONException here, from the
                    // JSONObject constructor.
                    val jsonArray: JSONArray = JSONObject(response)
                        .getJSONObject("data")
                        .getJSONObject("song")
                        .getJSONArray("list")

                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        // Each element is turned back into text and parsed with Gson, so
                        // ThirdSong's fields follow Gson's name mapping, not org.json's.
                        val json = jsonArray.getJSONObject(i).toString()
                        // A Gson parse failure is not a JSONException and is not caught by this
                        // handler.
                        val thirdSong: ThirdSong = gson.fromJson(json, ThirdSong::class.java)
                        songs.add(thirdSong)
                    }
                    // An empty list array still counts as success and passes an empty list.
                    callback.onSuccess(songs)
                } catch (e: JSONException) {
                    // A body without data.song.list is a failed answer, not an empty one.
                    e.printStackTrace()
                    callback.onError(ParseError(e))
                }
            },
            Response.ErrorListener { error ->
                callback.onError(error)
            }
        ) {
            // Built fresh on each call; the Referer value comes from App.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Referer"] = App.instance.thirdServerReferrerHeader
                params["Accept"] =
                    "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01"
                params["Accept-Language"] =
                    "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3"
                params["Content-Type"] =
                    "application/x-www-form-urlencoded; charset=UTF-8"
                params["User-Agent"] = Constants.userAgents.random()
                return params
            }
        }

        // Caching follows the shared request setting.
        request.setShouldCache(Constants.shouldCache)
        // The tag is what a later cancelAll matches against.
        request.setTag(tag)

        RequestQueueHolder.getInstance(context)
            .queue.value
            .add(request)
    }

}
