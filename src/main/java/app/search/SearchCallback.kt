/*
 * Receives one search outcome: a parsed result or a Volley error.
 */
package app.search

import com.android.volley.VolleyError

interface SearchCallback<in T> {
    fun onSuccess(data: T)
    fun onError(error: VolleyError)
}
