/*
 * Searches one server through EightSongSearch and pages the results into the shared list. loadData
 * stores the query, goes back to page 1, and either fills the list or shows an empty or server
 * error. loadMore reuses the stored query for the next page, appends it, and tells the load-more
 * module whether it succeeded, failed or reached the end. Both calls pass getFragmentTag, so
 * BaseServerFragment can cancel them on destroy.
 */
package app.ui.fragments

import android.view.View
import app.search.SearchCallback
import app.search.EightSongSearch
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.model.ISong
import kotlinx.android.synthetic.main.fragment_search_server.*

class EightServerFragment : BaseServerFragment() {

    // Keeps the query between calls; loadMore only works after loadData has set it.
    private val serverRequest = EightSongSearch()
    private var page = 1
    override fun loadMore() {
        // Raised before the request, so each call fetches the page after the last one loaded,
        // starting from 2; a failure lowers it again, so a retry asks for the same page.
        page++
        serverRequest.search(object : SearchCallback<Any?> {
            override fun onError(error: VolleyError) {
                page--
                getOnlineAdapter()?.apply {
                    loadMoreModule?.loadMoreFail()
                }
                error.printStackTrace()
            }

            override fun onSuccess(result: Any?) {
                // An empty page is taken as the end of the results.
                val data = result as List<ISong>
                if (data.isEmpty()) {
                    getOnlineAdapter()?.apply {
                        loadMoreModule?.loadMoreEnd(true)
                    }
                } else {
                    getOnlineAdapter()?.apply {
                        loadMoreModule?.loadMoreComplete()
                    }
                    // New rows follow the existing ones; page 2's songs go below page 1's.
                    getOnlineAdapter()?.addData(data.toMutableList())
                }
            }
        }, getFragmentTag(), page)
    }

    override fun loadData(query: String) {
        // A new query starts again from the first page.
        page = 1
        serverRequest.query = query
        serverRequest.search(object : SearchCallback<Any?> {
            override fun onError(error: VolleyError) {
                error.printStackTrace()
                // The spinner is hidden on both the error and the success path.
                loading?.visibility = View.GONE
                error_view?.showServerError()
            }

            override fun onSuccess(result: Any?) {
                val data = result as List<ISong>
                loading?.visibility = View.GONE
                if (data.isEmpty()) {
                    error_view?.showEmptyError()
                } else {
                    // Replaces the list, which onText has already cleared for this query.
                    getOnlineAdapter()?.setNewInstance(data.toMutableList())
                }
            }
        }, getFragmentTag(), page)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getFragmentTag(): String {
        // The tag under which this fragment's requests are sent and later cancelled.
        return "EightServerFragment"
    }
}
