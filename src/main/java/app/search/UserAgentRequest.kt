/*
 * Makes a StringRequest whose only header is a User-Agent picked at random from the shared list.
 * Only the method, URL and the two listeners reach StringRequest. searchState, query and callback
 * are accepted by the constructor but not stored.
 */
package app.search

import app.network.RequestConfig as Constants
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.HashMap

class UserAgentRequest (
    searchState: SearchState,
    query: String,
    callback: SearchCallback<*>,
    method: Int,
    url: String?,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(
    method, url, listener, errorListener
) {
    /**
     * Here we change the User-Agent header.
     */
    override fun getHeaders(): MutableMap<String, String> {
        // A new map is built on every call, so the random User-Agent is the only header sent.
        val params = HashMap<String, String>()

        // Picked again on each call, so two calls to getHeaders for the same request may send
        // different values.
        params["User-Agent"] = Constants.userAgents.random()
        return params
    }
}
