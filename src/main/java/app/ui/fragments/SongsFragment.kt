/*
 * Shows the offline song library as a vertical list that refreshes whenever its backing data
 * changes. onViewCreated builds the list and adapter, then observes the activity-scoped
 * LibraryViewModel's songRepository. Each emitted list is handed to the adapter through
 * SongsObserver. The observer is tied to the view's lifecycle. downloadCurrentSong only asks the
 * repository to query again, and the new list comes back through that same observer.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.di.provideMainActivityViewModel
import com.torlavan.app.musicdownloader.model.Song
import app.songlist.OfflineSongAdapter
import app.viewmodel.LibraryViewModel
import app.viewmodel.MainActivityViewModel
import com.google.android.material.appbar.AppBarLayout
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.view.ErrorView
import com.blankj.utilcode.util.BarUtils

class SongsFragment : BaseFragment() {
    private lateinit var songsFragmentViewModel: LibraryViewModel
    private lateinit var mainActivityViewModel: MainActivityViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_songs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null activity means the fragment is not attached, so setup is skipped and the lateinit
        // view models stay unset.
        val activity = activity ?: return
        // Pushes the toolbar down by the status bar height.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<AppBarLayout>(ViewIds.toolbar))
        mainActivityViewModel = activity.provideMainActivityViewModel()
        // Scoping to the activity means the same LibraryViewModel instance is shared with anything
        // else using that activity as owner.
        songsFragmentViewModel = ViewModelProvider(activity).get(LibraryViewModel::class.java)
        val recyclerView: RecyclerView = requireView().findViewById(ViewIds.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        val songListAdapter = OfflineSongAdapter(mainActivityViewModel)
        recyclerView.adapter = songListAdapter
        // Gives the error view to the adapter as its empty view.
        songListAdapter.emptyView = requireView().findViewById<ErrorView>(ViewIds.error_view)
        // Observing with viewLifecycleOwner stops delivery when this view is destroyed. A
        // recreated view then registers a fresh observer instead of stacking a second one.
        songsFragmentViewModel.songRepository.observe(viewLifecycleOwner, SongsObserver(songListAdapter))

        if (!hasStoragePermission(activity)) checkStoragePermission(activity)
    }

    /**
     * The value is typed Any and cast to List<Song>, so a repository emitting anything else throws
     * ClassCastException here. toMutableList hands the adapter a new list rather than the
     * repository's own instance.
     */
    private class SongsObserver(private val songListAdapter: OfflineSongAdapter) : Observer<Any> {
        override fun onChanged(songs: Any) {
            @Suppress("UNCHECKED_CAST")
            songListAdapter.submitList((songs as List<Song>).toMutableList())
        }
    }

    /**
     * Results do not come back from this call; they arrive later through SongsObserver.
     */
    override fun downloadCurrentSong() {
        songsFragmentViewModel.songRepository.requery()
    }
}
