package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import app.databinding.ViewIds
import app.search.SixthSearch
import app.search.SearchCallback
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.view.ErrorView

/**
 * Tab backed by SixthSearch. Its first results come from loadData, and each loadMore appends the
 * next page, both tagged with fragmentTag.
 */
class SixthServerFragment : BaseServerFragment() {
    override val fragmentTag: String
        get() = "SixthServerFragment"

    private val repository = SixthSearch()

    private var page = 1

    override fun loadMore() {
        // Bumped ahead of the request, so the first loadMore requests page 2.
        page++
        repository.search(object : SearchCallback {
            override fun onSuccess(value: Any?) {
                val listSong = value as List<ServerSong>
                if (listSong.isEmpty()) {
                    // An empty response marks the end of the list.
                    onlineAdapter?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    onlineAdapter?.loadMoreModule?.loadMoreComplete()
                    onlineAdapter?.addData(listSong.toMutableList())

                }
            }

            override fun onError(error: VolleyError) {
                // The load-more footer reports the error, and page keeps the bumped value.
                onlineAdapter?.loadMoreModule?.loadMoreFail()
                error.printStackTrace()
            }


        }, fragmentTag, page)
    }

    override fun loadData(query: String) {
        // Saved on the repository for the loadMore calls that follow.
        repository.query = query
        repository.search(object : SearchCallback{
            override fun onSuccess(value: Any?) {

                val listSong = value as List<ServerSong>
                // Hidden in both callbacks so the spinner never outlives the request.
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                if (listSong.isEmpty()) {
                    // With no songs, the error view shows the empty state and the adapter is left
                    // untouched.
                    view?.findViewById<ErrorView>(ViewIds.error_view)
                        ?.showEmptyError()
                } else {
                    // The new list replaces the adapter contents.
                    onlineAdapter?.setNewInstance(listSong.toMutableList())

                }

            }

            override fun onError(error: VolleyError) {
                error.printStackTrace()

                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                view?.findViewById<ErrorView>(ViewIds.error_view)
                    ?.showServerError()

            }

        }, fragmentTag, page)
    }


}
