/*
 * Routes clicks from the now-playing controls, chosen by view id, to one of three targets: the
 * activity's sliding panel, the media session's transport controls, or the main activity view
 * model. The shuffle and repeat buttons read the current mode from the session's media controller
 * and request the next mode through the transport controls. The play/pause and download buttons
 * act on the now-playing view model's current song and do nothing when there is none. The queue
 * button opens a bottom sheet owned by the host fragment.
 */
package app.ui.fragments

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.Toast
import app.ads.SongUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.torlavan.app.musicdownloader.MainActivity
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.App

/**
 * Holds only the host fragment and reads its view models on each click, so it sees whatever state
 * they have at that moment.
 */
class ControlClickListener(
  private val host: NowPlayingFragment
) : View.OnClickListener {

  override fun onClick(v: View?) {
    // A null view gives a null id, no branch matches, and the click is ignored.
    when (v?.id) {
      R.id.btn_back -> {
        val activity = host.activity
        // The panel is collapsed only when the host is attached to a MainActivity; with no
        // activity or another activity type, nothing happens.
        if (activity is MainActivity) {
          activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState =
            SlidingUpPanelLayout.PanelState.COLLAPSED
        }
      }
      R.id.btn_shuffle -> {
        host.mainActivityViewModel.apply {
          val controller = mediaSessionConnection.transportControls
          val mediaController = mediaSessionConnection.mediaController
          // Toggles between ALL and NONE; any other shuffle mode, such as GROUP or INVALID,
          // matches neither branch and no mode is set.
          when {
            mediaController.shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL &&
                mediaController.shuffleMode != PlaybackStateCompat.SHUFFLE_MODE_INVALID -> {
              controller.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE)
            }
            mediaController.shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_NONE &&
                mediaController.shuffleMode != PlaybackStateCompat.SHUFFLE_MODE_INVALID -> {
              controller.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL)
            }
          }
        }
      }
      R.id.btn_prev -> {
        host.mainActivityViewModel.apply {
          mediaSessionConnection.transportControls.skipToPrevious()
        }
      }
      // Passes the current song's id, as a string, to playMedia; the view model decides what that
      // does for the song already loaded.
      R.id.btn_play_pause -> {
        host.nowPlayingViewModel.currentSong.value?.apply {
          val mainViewModel = host.mainActivityViewModel
          mainViewModel.playMedia(songId.toString())
        }
      }
      R.id.btn_next -> {
        host.mainActivityViewModel.apply {
          mediaSessionConnection.transportControls.skipToNext()
        }
      }
      R.id.btn_repeat -> {
        host.mainActivityViewModel.apply {
          val controller = mediaSessionConnection.transportControls
          val mediaController = mediaSessionConnection.mediaController
          // Cycles none -> all -> one -> none
          when {
            // A mode outside these three, such as INVALID, matches no branch and leaves repeat
            // unchanged.
            mediaController.repeatMode == PlaybackStateCompat.REPEAT_MODE_NONE &&
                mediaController.repeatMode != PlaybackStateCompat.REPEAT_MODE_INVALID -> {
              controller.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL)
            }
            mediaController.repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL &&
                mediaController.repeatMode != PlaybackStateCompat.REPEAT_MODE_INVALID -> {
              controller.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE)
            }
            mediaController.repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE &&
                mediaController.repeatMode != PlaybackStateCompat.REPEAT_MODE_INVALID -> {
              controller.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            }
          }
        }
      }
      R.id.btn_download -> {
        host.nowPlayingViewModel.currentSong.value?.apply {
          // The check parameters are built from the now-playing item before it is converted with
          // toSong, and both go to the download request.
          if (downloadAvailable()) {
            val params = SongUtils.createCheckParams(this)
            host.mainActivityViewModel.download(this.toSong(), params)
          } else {
            "This song is already downloaded.".toast(Toast.LENGTH_SHORT)
          }
        }
      }
      R.id.btn_queue -> {
        // Shown through the host's child fragment manager, so the sheet belongs to the now-playing
        // fragment rather than to the activity.
        QueueFragment()
          .show(host.childFragmentManager, "QueueFragment")
      }
    }
  }
}

// Shows this text in a toast over the app.
fun String.toast(duration: Int) = Toast.makeText(App.getInstance(), this, duration).show()
