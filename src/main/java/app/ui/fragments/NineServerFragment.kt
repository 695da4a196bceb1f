/*
 * Feeds search results from NineSongSearch into the fragment's online list. loadData replaces the
 * list with page 1 of a new query, and loadMore appends later pages through the adapter's
 * load-more module. The two share page and the query kept on the loader, and both send the same
 * tag.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import app.search.NineSongSearch
import app.search.SearchCallback
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.NineSong
import com.torlavan.app.musicdownloader.view.ErrorView

class NineServerFragment : BaseServerFragment() {

  val searchLoader = NineSongSearch()
  /**
   * Starts at 1; loadMore advances it before requesting, so the first loadMore asks for page 2.
   */
  var page = 1

  override fun loadMore() {
    // The page stays advanced on success and goes back on failure, so a retry asks for it again.
    page++
    searchLoader.search(object : SearchCallback<Any> {
      override fun onError(error: VolleyError) {
        // For example, page 3 has loaded and the request for 4 fails: page returns to 3, and the
        // next loadMore asks for 4 again.
        page--
        getOnlineAdapter()?.loadMoreModule?.loadMoreFail()
        error.printStackTrace()
      }

      override fun onSuccess(result: Any) {
        val songs = result as List<NineSong>
        // An empty page is treated as the end of the results.
        if (songs.isEmpty()) {
          getOnlineAdapter()?.loadMoreModule?.loadMoreEnd(true)
        } else {
          getOnlineAdapter()?.loadMoreModule?.loadMoreComplete()
          getOnlineAdapter()?.addData(songs.toMutableList())
        }
      }
    }, "NineServerFragment", page)
  }

  override fun loadData(query: String) {
    // A new query starts again from the first page.
    page = 1
    // The query stays on the loader, so later loadMore calls reuse it.
    searchLoader.query = query
    // A failed first page shows the server error and leaves page at 1.
    searchLoader.search(object : SearchCallback<Any> {
      override fun onError(error: VolleyError) {
        error.printStackTrace()
        // The response can arrive after the view is gone; the ?. calls then do nothing.
        view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        view?.findViewById<ErrorView>(R.id.error_view)?.showServerError()
      }

      override fun onSuccess(result: Any) {
        // The unchecked cast assumes the loader passes a List<NineSong>, and both callbacks rely
        // on it.
        val songs = result as List<NineSong>
        view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        // An empty first result shows the empty state instead of replacing the list.
        if (songs.isEmpty()) view?.findViewById<ErrorView>(R.id.error_view)?.showEmptyError()
        else getOnlineAdapter()?.setNewInstance(songs.toMutableList())
      }
    }, "NineServerFragment", page)
  }

  override fun getFragmentTag() = "NineServerFragment"
}
