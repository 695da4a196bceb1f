/*
 * Runs the main screen: a sliding-up panel holding the now-playing fragment, a spinning
 * mini-player thumbnail, and three bottom tabs switched by showTabFragment. LiveData from the
 * player, downloads and library view models drives the tab counts, the thumbnail image and its
 * spin. Panel state changes decide when the mini player hides and when a banner is loaded into, or
 * removed from, the player fragment's ad_container. Intent extras from onCreate and onNewIntent
 * are written to AppPrefs, where UpdateActivity later reads the release package. The ad timer runs
 * between onStart and onStop.
 */
package com.torlavan.app.musicdownloader

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.di.providePlayerViewModel
import app.di.provideDownloadsViewModel
import app.di.provideMainActivityViewModel
import app.ui.fragments.NowPlayingFragment
import app.ui.fragments.SplashFragment
import app.ads.AdManager
import app.ads.AdTimerController
import app.ads.AppPrefs
import app.viewmodel.DownloadsViewModel
import app.viewmodel.LibraryViewModel
import app.viewmodel.PlayerViewModel
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

  lateinit var nowPlayingViewModel: PlayerViewModel
  lateinit var downloadedFragmentViewModel: DownloadsViewModel
  lateinit var songsViewModel: LibraryViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    // handleIntent touches only the extras and AppPrefs, so running it before the views and view
    // models are set up is fine.
    handleIntent(intent)

    provideMainActivityViewModel()

    // There is no check of savedInstanceState, so the splash fragment is added on every onCreate,
    // including after recreation.
    supportFragmentManager
      .beginTransaction()
      .add(R.id.main_content, SplashFragment(), "SplashFragment")
      .commit()

    sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
      override fun onPanelSlide(panel: View?, slideOffset: Float) {}

      override fun onPanelStateChanged(
        panel: View?,
        previousState: SlidingUpPanelLayout.PanelState?,
        newState: SlidingUpPanelLayout.PanelState?
      ) {
        // This is null until a fragment tagged "PlayerFragment" has been added, and then both ad
        // branches are skipped.
        val fragment = supportFragmentManager.findFragmentByTag("PlayerFragment") as NowPlayingFragment?
        when (newState) {
          // While the panel is expanded, the mini thumbnail is hidden and its rotation paused.
          SlidingUpPanelLayout.PanelState.EXPANDED -> {
            thumb_mini_player_container.visibility = View.GONE
            img_thumb_mini_player.pauseSpin()

            if (fragment != null) {
              AdManager.instance.scheduleInterstitial()
              // requireView throws if the fragment has no view yet, so this relies on the player
              // fragment being laid out before the panel expands.
              if (fragment.activity is MainActivity) {
                AdManager.instance.loadBanner(
                  fragment.requireView().findViewById(R.id.ad_container),
                  "YOUR_BANNER_PLACEMENT_ID"
                )
              }
            }
          }
          SlidingUpPanelLayout.PanelState.COLLAPSED -> {
            if (fragment != null) {
              //隐藏广告
              AdManager.instance.destroyBanner(fragment.requireView().findViewById(R.id.ad_container))
             }
              showMiniPlayer(this@MainActivity)
            // The spin restarts only if the last playback state is STATE_PLAYING; before any state
            // arrives, null is passed.
            img_thumb_mini_player.setSpinning(
              nowPlayingViewModel.playbackStateLive.value?.let {
                it.state == PlaybackStateCompat.STATE_PLAYING
              })
          }
          else -> {}
        }
      }
    })

    downloadedFragmentViewModel = provideDownloadsViewModel()
    // Both counts start at 0, so the labels are filled before the LiveData first emits.
    btn_tab_songs.text = resources.getString(R.string.lbl_tab_songs, 0)
    btn_tab_downloaded.text = resources.getString(R.string.lbl_tab_downloaded, 0)
    //数据统计
    downloadedFragmentViewModel.songs.observe(
      this,
      Observer {
        btn_tab_downloaded.text = resources.getString(R.string.lbl_tab_downloaded, it.size)
      }
    )

    songsViewModel = ViewModelProvider(this).get(LibraryViewModel::class.java)
    songsViewModel.songRepository.observe(
      this,
      Observer {
        btn_tab_songs.text = resources.getString(R.string.lbl_tab_songs, it.size)
      }
    )

    // Each handler ignores a click on an already selected tab, so a transaction runs only when the
    // tab changes. Across the three handlers exactly one button stays selected.
    btn_tab_search.setOnClickListener {
      if (!it.isSelected) {
        btn_tab_search.isSelected = true
        btn_tab_downloaded.isSelected = false
        btn_tab_songs.isSelected = false
        showTabFragment(this@MainActivity, "HomeFragment")
      }
    }

    btn_tab_downloaded.setOnClickListener {
      if (!it.isSelected) {
        btn_tab_downloaded.isSelected = true
        btn_tab_search.isSelected = false
        btn_tab_songs.isSelected = false
        showTabFragment(this@MainActivity, "DownloadedFragment")
      }
    }

    btn_tab_songs.setOnClickListener {
      if (!it.isSelected) {
        btn_tab_songs.isSelected = true
        btn_tab_search.isSelected = false
        btn_tab_downloaded.isSelected = false
        showTabFragment(this@MainActivity, "SongsFragment")
      }
    }

    thumb_mini_player_container.setOnClickListener {
      sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
    }

    nowPlayingViewModel = providePlayerViewModel()
    nowPlayingViewModel.currentSong.observe(
      this,
      Observer { song ->
        Glide.with(this)
          .load(song.songThumbUrl)
          .placeholder(R.drawable.ic_default_loading_thumb)
          .error(R.drawable.ic_default_loading_thumb)
          .circleCrop()
          .into(img_thumb_mini_player)
      }
    )
    // Playing shows the mini player (a no-op if it is already visible) and spins the thumbnail.
    // Any other state, such as paused, only stops the spin and leaves the container visible.
    nowPlayingViewModel.playbackStateLive.observe(
      this,
      Observer { playBackState ->
        if (playBackState.state == PlaybackStateCompat.STATE_PLAYING) {
          showMiniPlayer(this)
          img_thumb_mini_player.setSpinning(playBackState.state == PlaybackStateCompat.STATE_PLAYING)
        } else {
          img_thumb_mini_player.pauseSpin()
        }
      }
    )
  }

  override fun onDestroy() {
    // Cancelling and dropping the animator keeps a running rotation from holding the thumbnail
    // view after the activity is gone.
    img_thumb_mini_player.animator?.cancel()
    img_thumb_mini_player.animator = null
    // This runs on every destroy, including recreation after a configuration change.
    AdManager.instance.destroy()
    super.onDestroy()
  }

  override fun onBackPressed() {
    // Back first collapses an expanded player panel and falls through to the default behaviour
    // only otherwise.
    if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
    } else {
      super.onBackPressed()
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    handleIntent(intent)
  }

  // Stores the package information delivered in the intent extras
  fun handleIntent(intent: Intent?) {
    // A null intent or one without extras returns at once; keys other than the two below are
    // ignored.
    val extras = intent?.extras ?: return
    for (key in extras.keySet()) {
      val valueObj = extras.get(key)
      when (key) {

        "app_package" -> {
          AppPrefs.instance.put("app_package", valueObj)
        }

        "app_removed" -> {
          // Any value whose string form is "true", ignoring case, counts; for example Boolean true
          // or "TRUE". A null value reads as "null" and counts as false.
          val is_removed = valueObj.toString().equals("true", ignoreCase = true)
          AppPrefs.instance.put("app_removed", is_removed)
          if (is_removed) {
            // The package is read directly from the bundle, so it is found whatever order the keys
            // are iterated in; it is null if the extra is absent.
            AppPrefs.instance.put("PREF_REMOTE_PACKAGE_RELEASE",extras.get("app_package"))
            AppPrefs.instance.put("PREF_REMOTE_PACKAGE_DEV",extras.get("app_package"))
          }
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // The ad timer runs only while the activity is visible and is cancelled in onStop.
    AdTimerController.instance.startTimer()
  }

  override fun onStop() {
    AdTimerController.timer?.cancel()
    img_thumb_mini_player.pauseSpin()
    super.onStop()
  }

  // A forced update replaces this screen with UpdateActivity, which opens the release package's store page.
  fun showForceUpdate(show: Boolean, releasePackage: String?) {
    // Nothing happens when show is false or the package is null or empty.
    if (show && !releasePackage.isNullOrEmpty()) {
      startActivity(Intent(this, UpdateActivity::class.java))
      finish()
    }
  }

  companion object {
    /**
     * Pops the mini player in, or returns if it is already visible. Alpha goes 0 to 1 while both
     * scales go 0.3, 1.05, 0.9, 1.0, an overshoot that settles. No duration is set, so the
     * animators use their default.
     */
    fun showMiniPlayer(activity: MainActivity) {

      if (activity.thumb_mini_player_container.visibility == View.VISIBLE)
        return

      activity.thumb_mini_player_container.visibility = View.VISIBLE
    val transitionSet = AnimatorSet()
      transitionSet.playTogether(
        ObjectAnimator.ofFloat(activity.thumb_mini_player_container, "alpha", 0.0f, 1.0f, 1.0f, 1.0f),
        ObjectAnimator.ofFloat(activity.thumb_mini_player_container, "scaleX", 0.3f, 1.05f, 0.9f, 1.0f),
        ObjectAnimator.ofFloat(activity.thumb_mini_player_container, "scaleY", 0.3f, 1.05f, 0.9f, 1.0f)
      )
      transitionSet.start()
    }
  }
}

// Bottom-tab switch: shows the tab fragment with this tag in main_fragment and hides the other two.
fun showTabFragment(activity: FragmentActivity, tag: String) {
  // Tags with no fragment in the manager are skipped, and a tag outside the three names hides all
  // of them.
  val manager = activity.supportFragmentManager
  manager.beginTransaction().apply {
    listOf("HomeFragment", "DownloadedFragment", "SongsFragment").forEach { t ->
      manager.findFragmentByTag(t)?.let { if (t == tag) show(it) else hide(it) }
    }
  }.commit()
}
