package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import app.databinding.ViewIds
import app.search.SecondSongSearch
import app.search.SearchCallback
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.view.ErrorView

/**
 * Tab backed by SecondSongSearch. loadData fetches results for a new query, and loadMore appends
 * further pages. Both requests carry fragmentTag.
 */
class SecondServerFragment : BaseServerFragment() {
    override val fragmentTag: String
        get() = "SecondServerFragment"

    private val repository = SecondSongSearch()

    private var page = 1
    override fun loadMore() {
        // Incremented before each request, so the first loadMore asks for page 2.
        page++
        repository.search(object : SearchCallback {
            override fun onSuccess(value: Any?) {

                val listSong = value as List<ServerSong>
                if (listSong.isEmpty()) {
                    // An empty page ends paging for the list.
                    onlineAdapter?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    onlineAdapter?.loadMoreModule?.loadMoreComplete()
                    onlineAdapter?.addData(listSong.toMutableList())
                }

            }

            override fun onError(error: VolleyError) {
                // The failure is shown on the load-more footer, and page keeps its incremented
                // value.
                onlineAdapter?.loadMoreModule?.loadMoreFail()
                error.printStackTrace()
            }

        }, fragmentTag, page)


    }

    override fun loadData(query: String) {
        // The query is stored on the repository, so later loadMore calls reuse it.
        repository.query = query
        repository.search(object : SearchCallback{
            override fun onSuccess(value: Any?) {
                val listSong = value as List<ServerSong>
                // The spinner is hidden on both success and error.
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                if (listSong.isEmpty()) {
                    view?.findViewById<ErrorView>(ViewIds.error_view)
                        ?.showEmptyError()
                }
                else {
                    // Replaces any earlier results instead of appending.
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
