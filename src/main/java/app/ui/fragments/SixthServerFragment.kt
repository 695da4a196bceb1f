/*
 * Searches one server through SixthSearch and lists the songs in the adapter provided by
 * BaseServerFragment, with paging. loadData resets the page to 1, stores the query on the
 * repository and replaces the adapter's rows. loadMore asks for the next page of that stored query
 * and appends, so loadData has to come first. Both methods update one page counter, and loadMore
 * undoes its increment on failure.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.search.SixthSearch
import app.search.SearchCallback
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.model.SixthSong
import com.torlavan.app.musicdownloader.view.ErrorView

class SixthServerFragment : BaseServerFragment() {
    /**
     * Passed with every search request of this fragment.
     */
    override fun getFragmentTag() = "SixthServerFragment"

    /**
     * Carries the query from loadData into later loadMore calls.
     */
    private val repository = SixthSearch()

    /**
     * Page last requested; loadData sets it to 1, and three successful loadMore calls bring it to
     * 4.
     */
    private var page = 1

    override fun loadMore() {
        // Advanced before the request so the search targets the next page.
        page++
        repository.search(object : SearchCallback<Any?> {
            override fun onSuccess(value: Any?) {
                // The callback's untyped value is cast to this server's song list.
                val listSong = value as List<SixthSong>
                // An empty page stops loading more; otherwise the footer completes and the new
                // rows go after the current ones.
                if (listSong.isEmpty()) {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreComplete()
                    getOnlineAdapter()?.addData(listSong.toMutableList())

                }
            }

            override fun onError(error: VolleyError) {
                // The load-more footer reports the error, and page goes back, so a retry asks for
                // the same page.
                page--
                getOnlineAdapter()?.loadMoreModule?.loadMoreFail()
                error.printStackTrace()
            }


        }, getFragmentTag(), page)
    }

    /**
     * Each new query replaces the list instead of extending it.
     */
    override fun loadData(query: String) {
        // A new query starts again from the first page.
        page = 1
        repository.query = query
        repository.search(object : SearchCallback<Any?> {
            override fun onSuccess(value: Any?) {

                val listSong = value as List<SixthSong>
                // The spinner goes away on both success and failure.
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                // When nothing is found, the empty state is shown and the adapter keeps its
                // earlier rows.
                if (listSong.isEmpty()) {
                    view?.findViewById<ErrorView>(ViewIds.error_view)
                        ?.showEmptyError()
                } else {
                    // Swaps in the new rows wholesale; loadMore uses addData to append instead.
                    getOnlineAdapter()?.setNewInstance(listSong.toMutableList())

                }

            }

            override fun onError(error: VolleyError) {
                error.printStackTrace()

                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                // When the first search fails, the server error state is shown and the page stays
                // at 1.
                view?.findViewById<ErrorView>(ViewIds.error_view)
                    ?.showServerError()

            }

        }, getFragmentTag(), page)
    }


}
