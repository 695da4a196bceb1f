/*
 * Searches one remote server for songs and shows one page of results in the shared online adapter.
 * loadData saves the keyword and cancels this fragment's earlier requests. It then builds a GET
 * URL by putting the URL-encoded keyword in place of "{query}" and queues a UserAgentRequest. The
 * response and error listeners report back through a single SearchCallback. Results replace the
 * adapter's list; empty results or errors hide the spinner and show the matching error state.
 * Paging is not offered: loadMore ends load-more at once.
 */
package app.ui.fragments

import android.view.View
import android.widget.ProgressBar
import app.network.RequestConfig
import com.torlavan.app.musicdownloader.R.id as ViewIds
import com.torlavan.app.musicdownloader.model.TenSong
import app.search.RequestQueueHolder
import app.search.SearchCallback
import app.search.SearchErrorListener
import app.search.SearchState
import app.search.TenSongResponseListener
import app.search.UserAgentRequest
import com.android.volley.Request
import com.android.volley.VolleyError
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.view.ErrorView
import java.net.URLEncoder

class TenServerFragment : BaseServerFragment() {
    private val query = SearchState()
    private var currentPage = 1
    override fun loadMore() {
        // No further page is fetched; load-more is marked ended as soon as it is triggered.
        getOnlineAdapter()?.loadMoreModule?.loadMoreEnd(true)
    }

    override fun loadData(keyword: String) {
        query.query = keyword
        // Shared by both listeners below, so success and failure both reach this one object.
        val callback: SearchCallback<Any> = object : SearchCallback<Any> {
            override fun onSuccess(o: Any) {
                @Suppress("UNCHECKED_CAST")
                val songs = o as List<TenSong>
                // If the fragment's view is gone by the time the response arrives, view is null
                // and every UI update here is skipped.
                view?.findViewById<ProgressBar>(ViewIds.loading)?.visibility = View.GONE
                if (songs.isEmpty()) {
                    val errorView: ErrorView? = view?.findViewById(ViewIds.error_view)
                    errorView?.showEmptyError()
                } else {
                    // setNewInstance replaces the adapter's data rather than appending to it.
                    getOnlineAdapter()?.setNewInstance(songs.toMutableList())
                }
            }

            override fun onError(error: VolleyError) {
                error.printStackTrace()
                view?.findViewById<ProgressBar>(ViewIds.loading)?.visibility = View.GONE
                val errorView: ErrorView? = view?.findViewById(ViewIds.error_view)
                errorView?.showServerError()
            }
        }
        // Cancelling by this fragment's tag drops an older in-flight search. Results for a
        // previous keyword then cannot arrive after the new request is sent.
        RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value.cancelAll(getFragmentTag())
        // URLEncoder uses form encoding, so spaces become plus signs: for example, "love song" is
        // inserted as "love+song".
        val url = App.getInstance().tenServerUrl.replace("{query}", URLEncoder.encode(query.query, "UTF-8"))
        val request = UserAgentRequest(
                query,
                url,
                callback,
                Request.Method.GET,
                url,
                TenSongResponseListener(query, callback),
                SearchErrorListener(query, callback))
        request.setRetryPolicy(RequestConfig.retryPolicy)
        // The tag set here is what the cancelAll call above matches on the next search.
        request.setTag(getFragmentTag())
        RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value.add(request)
    }

    override fun getFragmentTag(): String {
        return "TenServerFragment"
    }
}
