/*
 * An abstract fragment that lists one server's online search results. Subclasses supply loadData,
 * loadMore and a request tag, and this class wires the list, the clicks and the retry around them.
 * onText is the single entry point for a new query: it clears the list and asks the subclass to
 * load. The load-more listener calls the subclass's loadMore for later pages. A tapped song either
 * starts playback of the whole list or downloads that one song. onDestroy drops pending requests
 * by the subclass's tag.
 */
package app.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.provideMainActivityViewModel
import app.search.RequestQueueHolder
import app.ads.AppPrefs
import app.ads.SongUtils
import app.viewmodel.MainActivityViewModel
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.MainActivity
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.adapter.BaseOnlineAdapter
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.Song
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_search_server.*

abstract class BaseServerFragment : BaseFragment(), StringCallback {

    // Set in onViewCreated from the activity; lateinit, so any read before that point throws.
    lateinit var mainActivityViewModel: MainActivityViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_server, container, false)
    }

    override fun onDestroy() {
        // Cancel the requests tagged with this fragment's tag
        RequestQueueHolder.getInstance(App.getInstance().applicationContext).queue.value.cancelAll(getFragmentTag())
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // With no activity attached, the view model and every listener stay unset.
        val act = activity ?: return
        mainActivityViewModel = act.provideMainActivityViewModel()

        var layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = layoutManager
        recycler_view.setHasFixedSize(true)
        recycler_view.setItemViewCacheSize(20)

        val onlineAdapter = BaseOnlineAdapter().apply {
            // Fires when the list is scrolled to its end; the subclass then requests the next page
            // and appends it.
            loadMoreModule.setOnLoadMoreListener {
                loadMore()
            }
        }

        recycler_view.adapter = onlineAdapter
        onlineAdapter.setOnItemChildClickListener { _, v, _ ->
            val song = v.getTag(R.id.TAG_SONG) as? ISong
            song?.let {
                val params = SongUtils.createCheckParams(song)
                // Every child except the download button counts as play.
                if (v.id != R.id.btn_download) {

                    val id = song.songId.toString()
                    AppPrefs.getInstance().put("PREF_PENDING_MEDIA_ID", id)
                    val convertedData = arrayListOf<Song>()
                    // The whole list is converted and queued, not just the tapped row; tapping row
                    // 3 of 20 queues all 20.
                    onlineAdapter.data.forEach { convertedData.add(it.toSong()) }
                    mainActivityViewModel.addSongsToQueue(convertedData, params)
                    (activity as? MainActivity)?.apply {
                        sliding_layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    }
                } else {
                    mainActivityViewModel.download(it, params)
                }
            }
        }

        error_view.setOnClickListener {
            it.visibility = View.GONE
            // A retry searches again with the view model's currentPath, not the parent's query.
            onText(mainActivityViewModel.currentPath)
        }

        (parentFragment as? SearchFragment)?.let {
            // If the parent already holds a query, the spinner shows and the search starts 300 ms
            // later. An empty query leaves the list blank until onText is called.
            if (it.getSearchQuery().isNotEmpty()) {
                loading.visibility = View.VISIBLE
                Handler().postDelayed(PostLoadRunnable(it, this), 300)
            }
        }
    }

    // Starts a search with the parent fragment's query
    class PostLoadRunnable(private val fragment: Fragment, private val baseFragment: BaseServerFragment) : Runnable {
        override fun run() {
            // The cast holds because the only caller above checked that the parent is a
            // SearchFragment.
            baseFragment.onText((fragment as SearchFragment).getSearchQuery())
        }
    }

    override fun onText(query: String) {
        // Clearing first keeps old results from mixing with the new query's results; each
        // subclass's loadData also sets its page back to 1.
        getOnlineAdapter()?.setNewInstance(null)
        error_view?.visibility = View.GONE
        loadData(query)
        loading?.visibility = View.VISIBLE
    }

    abstract fun loadMore()
    abstract fun loadData(query: String)
    abstract fun getFragmentTag(): String

    // Returns null when the view or this adapter type is missing, so callers use safe calls and
    // late callbacks do nothing.
    fun getOnlineAdapter() = ((recycler_view?.adapter) as? BaseOnlineAdapter)

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
