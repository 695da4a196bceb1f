/*
 * Searches one server through ThirdSearch with page-based results. loadData resets to page 1,
 * stores the keyword in the ThirdSearch object and replaces the adapter's list with the first
 * page. loadMore reuses that stored keyword and appends the next page. currentPage is shared by
 * both methods. Empty first pages and errors hide the spinner and show an error state.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import com.torlavan.app.musicdownloader.R.id as ViewIds
import com.torlavan.app.musicdownloader.model.ThirdSong
import app.search.SearchCallback
import app.search.ThirdSearch
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.view.ErrorView

class ThirdServerFragment : BaseServerFragment() {
    /**
     * Keeps the query between calls, so loadMore searches for whatever keyword the last loadData
     * set.
     */
    private val serverRequest = ThirdSearch()
    private var currentPage = 1
    override fun loadMore() {
        // The page is advanced before the request. On failure it goes back, so the next
        // load-more asks for the same page again.
        currentPage++
        serverRequest.search(object : SearchCallback<Any> {
            override fun onSuccess(o: Any) {
                @Suppress("UNCHECKED_CAST")
                val songs = o as List<ThirdSong>
                // An empty page ends paging for good. Otherwise the footer returns to idle and the
                // songs are appended. For example, 20 songs on page 2 are added below page 1, and
                // an empty page 3 stops further load-more.
                if (songs.isEmpty()) getOnlineAdapter()?.loadMoreModule?.loadMoreEnd(true) else {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreComplete()
                    getOnlineAdapter()?.addData(songs.toMutableList())
                }
            }

            override fun onError(error: VolleyError) {
                currentPage--
                getOnlineAdapter()?.loadMoreModule?.loadMoreFail()
                // The load-more footer is put into its failed state, so the user can trigger the
                // same page again.
                error.printStackTrace()
            }
        }, getFragmentTag(), currentPage)
    }

    override fun loadData(keyword: String) {
        // A new query starts again from the first page.
        currentPage = 1
        // Must be set before search, since ThirdSearch reads the query from its own state rather
        // than from a parameter.
        serverRequest.query = keyword
        serverRequest.search(object : SearchCallback<Any> {
            override fun onSuccess(o: Any) {
                @Suppress("UNCHECKED_CAST")
                val songs = o as List<ThirdSong>
                // A null view, once the fragment's view is destroyed, makes these UI updates
                // no-ops.
                view?.findViewById<ProgressBar>(ViewIds.loading)?.visibility = View.GONE
                if (songs.isEmpty()) {
                    val errorView: ErrorView? = view?.findViewById(ViewIds.error_view)
                    errorView?.showEmptyError()
                } else {
                    // The first page replaces any earlier results instead of being appended.
                    getOnlineAdapter()?.setNewInstance(songs.toMutableList())
                }
            }

            override fun onError(error: VolleyError) {
                error.printStackTrace()
                view?.findViewById<ProgressBar>(ViewIds.loading)?.visibility = View.GONE
                val errorView: ErrorView? = view?.findViewById(ViewIds.error_view)
                errorView?.showServerError()
            }
        }, getFragmentTag(), currentPage)
    }

    /**
     * Passed with every search call made by this fragment.
     */
    override fun getFragmentTag(): String {
        return "ThirdServerFragment"
    }
}
