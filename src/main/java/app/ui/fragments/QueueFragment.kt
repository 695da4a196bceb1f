/*
 * Shows the playback queue in a bottom sheet and marks the row of the song that is playing. On
 * view creation it gets the main view model and builds a QueueViewModel, scoped to the activity.
 * That view model is made from the playlist detail DAO and the shared media session connection for
 * MusicService. The song list LiveData feeds the adapter, and the now-playing metadata LiveData
 * moves the adapter's current media id, redrawing only the two rows affected. Both observers are
 * bound to the view lifecycle, so they stop when the sheet's view is destroyed.
 */
package app.ui.fragments

import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.provideMainActivityViewModel
import app.media.session.MediaSessionConnection
import app.songlist.QueueSongAdapter
import app.viewmodel.MainActivityViewModel
import app.viewmodel.QueueViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.media.MusicService
import kotlinx.android.synthetic.main.fragment_queue.*

class QueueFragment : BottomSheetDialogFragment() {

  // Both view models are set in onViewCreated and must not be read before the view exists.
  lateinit var mainActivityViewModel: MainActivityViewModel
  lateinit var queueFragmentViewModel: QueueViewModel

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_queue, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    activity?.apply {
      mainActivityViewModel = provideMainActivityViewModel()
      val repository =
        AppDatabase.getInstance(App.application().applicationContext).getPlaylistDetailDao()
      val appContext = App.application().applicationContext
      // getInstance is given the application context and MusicService's component, which
      // QueueViewModel then exposes as mediaSessionConnection.
      val connection = MediaSessionConnection.getInstance(
        appContext, ComponentName(appContext, MusicService::class.java)
      )
      val factory =
        QueueViewModel.QueueViewModelFactory(App.application(), repository, connection)
      queueFragmentViewModel = ViewModelProvider(this, factory).get(QueueViewModel::class.java)

      // The sheet lives in its own dialog window, so views come from the fragment
      this@QueueFragment.recycler_view.layoutManager = LinearLayoutManager(this@QueueFragment.context)
      this@QueueFragment.recycler_view.setHasFixedSize(true)

      val adapter = QueueSongAdapter(mainActivityViewModel)
      this@QueueFragment.recycler_view.adapter = adapter

      queueFragmentViewModel.songs.observe(viewLifecycleOwner, Observer {
        // A fresh mutable copy is submitted each time, so the adapter never holds the LiveData's
        // own list.
        adapter.submitList(it.toMutableList())
      })
      queueFragmentViewModel.mediaSessionConnection.nowPlaying.observe(viewLifecycleOwner, Observer {
        // Null metadata or metadata without a title is skipped, leaving the highlighted row as it
        // was.
        if (it != null && it.getString(MediaMetadataCompat.METADATA_KEY_TITLE) != null) {
          val mediaId = it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
          // Redraw both the previously and the newly playing rows
          if (adapter.currentMediaId != mediaId) {
            // Indices are taken before currentMediaId changes so the old row can still be found;
            // for example, a move from the song at index 2 to the one at index 5 redraws rows 2
            // and 5.
            val oldIndex = adapter.indexOfSong(adapter.currentMediaId)
            val newIndex = adapter.indexOfSong(mediaId)
            adapter.currentMediaId = mediaId
            adapter.notifyItemChanged(oldIndex)
            adapter.notifyItemChanged(newIndex)
          }
        }
      })

      this@QueueFragment.toolbar.setNavigationOnClickListener {
        // Pops the activity's fragment back stack, not this sheet's own dialog.
        supportFragmentManager.popBackStack()
      }
    }
  }
}
