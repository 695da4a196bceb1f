/*
 * Searches one server through SeventhSongSearch and fills the list adapter from
 * BaseServerFragment, one page at a time. loadData resets the page to 1, stores the query and
 * replaces the rows. loadMore reuses that stored query for the next page and appends rows, so it
 * relies on loadData having run first. The page counter is shared by both methods, and a failed
 * load-more moves it back.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.search.SearchCallback
import app.search.SeventhSongSearch
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.model.SeventhSong
import com.torlavan.app.musicdownloader.view.ErrorView

class SeventhServerFragment : BaseServerFragment() {
    /**
     * Tag sent with each search request made by this fragment.
     */
    override fun getFragmentTag() = "SeventhServerFragment"

    /**
     * Holds the query between loadData and the loadMore calls that follow.
     */
    private val repository = SeventhSongSearch()
    /**
     * Page last requested; after loadData it is 1, and one successful loadMore makes it 2.
     */
    private var page = 1

    override fun loadMore() {
        // Incremented first so the request below asks for the following page.
        page++
        repository.search(object : SearchCallback<Any?> {
            override fun onSuccess(value: Any?) {
                // The untyped callback value is cast to this server's song list.
                val listSong = value as List<SeventhSong>
                // No rows means no further pages; otherwise the footer completes and the rows are
                // appended.
                if (listSong.isEmpty()) {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreComplete()
                    getOnlineAdapter()?.addData(listSong.toMutableList())

                }
            }

            override fun onError(error: VolleyError) {
                // The load-more footer shows the failure, and page is rolled back, so a retry asks
                // for the same page.
                page--
                getOnlineAdapter()?.loadMoreModule?.loadMoreFail()
                error.printStackTrace()
            }


        }, getFragmentTag(), page)


    }

    /**
     * Starts a fresh search whose result replaces the list.
     */
    override fun loadData(query: String) {
        // A new query starts again from the first page.
        page = 1
        repository.query = query
        repository.search(object : SearchCallback<Any?> {
            override fun onSuccess(value: Any?) {
                val listSong = value as List<SeventhSong>
                // The spinner is hidden whether the search succeeds or fails.
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                // An empty result shows the empty state and does not touch the adapter's current
                // rows.
                if (listSong.isEmpty()) {
                    view?.findViewById<ErrorView>(ViewIds.error_view)
                        ?.showEmptyError()
                } else {
                    // Replaces every row, whereas loadMore appends with addData.
                    getOnlineAdapter()?.setNewInstance(listSong.toMutableList())

                }
            }

            override fun onError(error: VolleyError) {
                error.printStackTrace()
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                // A failed first search shows the server error state and leaves the page at 1.
                view?.findViewById<ErrorView>(ViewIds.error_view)
                    ?.showServerError()
            }

        }, getFragmentTag(), page)
    }


}
