package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import app.databinding.ViewIds
import app.search.SearchCallback
import app.search.SeventhSongSearch
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.view.ErrorView

/**
 * Tab backed by SeventhSongSearch. loadData handles a new query and loadMore fetches the following
 * pages, both sent with fragmentTag.
 */
class SeventhServerFragment : BaseServerFragment() {
    override val fragmentTag: String
        get() = "SeventhServerFragment"

    private val repository = SeventhSongSearch()
    private var page = 1

    override fun loadMore() {
        // Raised before the request goes out, so the first loadMore asks for page 2.
        page++
        repository.search(object : SearchCallback {
            override fun onSuccess(value: Any?) {
                val listSong = value as List<ServerSong>
                if (listSong.isEmpty()) {
                    // Receiving no songs stops further load-more requests.
                    onlineAdapter?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    onlineAdapter?.loadMoreModule?.loadMoreComplete()
                    onlineAdapter?.addData(listSong.toMutableList())

                }
            }

            override fun onError(error: VolleyError) {
                // The load-more footer shows the failure, and page is not rolled back.
                onlineAdapter?.loadMoreModule?.loadMoreFail()
                error.printStackTrace()
            }


        }, fragmentTag, page)


    }

    override fun loadData(query: String) {
        // Kept on the repository so that paging continues with this query.
        repository.query = query
        repository.search(object : SearchCallback {
            override fun onSuccess(value: Any?) {
                val listSong = value as List<ServerSong>
                // The loading indicator goes away whether the request succeeds or fails.
                view?.findViewById<ProgressBar>(ViewIds.loading)
                    ?.visibility = View.GONE
                if (listSong.isEmpty()) {
                    view?.findViewById<ErrorView>(ViewIds.error_view)
                        ?.showEmptyError()
                } else {
                    // Drops the previous result list and shows this one.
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
