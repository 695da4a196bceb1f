/*
 * Runs searches against one server through SecondSongSearch and shows the results in the list
 * adapter that BaseServerFragment provides, with paging. loadData resets the page to 1, stores the
 * query in the repository and replaces the adapter's rows. loadMore moves to the next page for
 * that stored query and appends the rows, so loadData must run first. Both share the page counter,
 * and a failed loadMore rolls it back.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.search.SecondSongSearch
import app.search.SearchCallback
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.model.SecondSong
import com.torlavan.app.musicdownloader.view.ErrorView

class SecondServerFragment : BaseServerFragment() {
    /**
     * Sent with every search request from this fragment.
     */
    override fun getFragmentTag() = "SecondServerFragment"

    /**
     * Keeps the query set by loadData so that later loadMore calls search the same text.
     */
    private val repository = SecondSongSearch()

    /**
     * The last page requested: loadData sets it to 1, and two successful loadMore calls leave it
     * at 3.
     */
    private var page = 1
    override fun loadMore() {
        // Raised before the request so that the call below asks for the next page.
        page++
        repository.search(object : SearchCallback<Any?> {
            override fun onSuccess(value: Any?) {

                // The callback is untyped, so the value is cast to this server's song list.
                val listSong = value as List<SecondSong>
                // An empty page ends loading more; otherwise the footer finishes and the rows are
                // added after the existing ones.
                if (listSong.isEmpty()) {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    getOnlineAdapter()?.loadMoreModule?.loadMoreComplete()
                    getOnlineAdapter()?.addData(listSong.toMutableList())
                }

            }

            override fun onError(error: VolleyError) {
                // The failure is shown on the load-more footer, and page goes back, so a retry asks
                // for the same page.
                page--
                getOnlineAdapter()?.loadMoreModule?.loadMoreFail()
                error.printStackTrace()
            }

        }, getFragmentTag(), page)


    }

    /**
     * A new search replaces the list's contents rather than adding to them.
     */
    override fun loadData(query: String) {
        // A new query starts again from the first page.
        page = 1
        repository.query = query
        repository.search(object : SearchCallback<Any?> {
            override fun onSuccess(value: Any?) {
                val listSong = value as List<SecondSong>
                // The loading spinner is hidden on both success and error.
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                if (listSong.isEmpty()) {
                    // An empty first page shows the empty state and leaves the adapter's rows as
                    // they were.
                    view?.findViewById<ErrorView>(ViewIds.error_view)
                        ?.showEmptyError()
                }
                else {
                    // Unlike addData in loadMore, setNewInstance replaces all existing rows.
                    getOnlineAdapter()?.setNewInstance(listSong.toMutableList())

                }
            }

            override fun onError(error: VolleyError) {
                error.printStackTrace()
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                // On failure the server error state is shown, and the page stays at 1.
                view?.findViewById<ErrorView>(ViewIds.error_view)
                    ?.showServerError()
            }


        }, getFragmentTag(), page)
    }


}
