/*
 * Adapts a Volley error callback to a SearchCallback by passing the VolleyError unchanged to
 * onError.
 */
package app.search

import com.android.volley.Response
import com.android.volley.VolleyError

class SearchErrorListener(
    private val searchState: SearchState,
    private val callback: SearchCallback<*>
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        callback.onError(error)
    }
}
