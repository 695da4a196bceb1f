/*
 * Shows the downloaded songs. onViewCreated takes both view models from the activity and builds
 * the list with an OfflineSongAdapter that shares the main view model. It then observes the
 * downloads view model's songs, so each emission replaces the shown list through submitList. When
 * there are no rows, the error view serves as the empty state.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.provideMainActivityViewModel
import app.di.provideDownloadsViewModel
import app.songlist.OfflineSongAdapter
import app.viewmodel.DownloadsViewModel
import app.viewmodel.MainActivityViewModel
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import com.blankj.utilcode.util.BarUtils
import kotlinx.android.synthetic.main.fragment_downloaded.*

class DownloadedFragment : Fragment() {

    lateinit var mainActivityViewModel: MainActivityViewModel
    lateinit var downloadedFragmentViewModel: DownloadsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_downloaded, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let { act ->

            BarUtils.addMarginTopEqualStatusBarHeight(toolbar)
            mainActivityViewModel = act.provideMainActivityViewModel()
            downloadedFragmentViewModel = act.provideDownloadsViewModel()

            var layoutManager = LinearLayoutManager(context)
            recycler_view.layoutManager = layoutManager
            recycler_view.setHasFixedSize(true)
            val adapter = OfflineSongAdapter(mainActivityViewModel)
            recycler_view.adapter = adapter

            adapter.emptyView = error_view

            // Tied to viewLifecycleOwner, so updates stop once the view is destroyed. A re-created
            // view registers a fresh observer without the old one lingering.
            downloadedFragmentViewModel.songs.observe(viewLifecycleOwner,
                DownloadedListObserver(adapter)
            )
        }
    }

    // Each emitted list is copied into a new mutable list before it is submitted, so the adapter
    // never holds the view model's own instance.
    class DownloadedListObserver(private val adapter: OfflineSongAdapter) : Observer<List<ISong>> {
        override fun onChanged(songs: List<ISong>?) {
            adapter.submitList(
                (songs?.toMutableList())!!
            )
        }
    }

}
