/*
 * Runs the full-screen player view and starts downloads of the chosen song. onViewCreated
 * registers observers on the activity's MainActivityViewModel and PlayerViewModel. The link-check
 * status shows or clears a progress dialog and an error alert. The current song fills the binding,
 * the total duration, the seek-bar maximum and the artwork, while position and playback state move
 * the seek bar and the play/pause button. Each value in downloadResult starts BaseFragment's
 * permission check, which ends in downloadCurrentSong: that method posts a progress notification,
 * enqueues a DownloadTask, clears downloadResult, and then either offers a rating prompt or
 * schedules an interstitial.
 */
package app.ui.fragments

import android.app.ProgressDialog
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.ads.AdManager
import app.ads.AppPrefs
import app.ads.AdManager.ShowSecondAdTask
import app.ads.SongUtils
import app.databinding.FragmentNowPlayingBinding
import app.di.providePlayerViewModel
import app.di.provideMainActivityViewModel
import app.download.notify.DownloadTaskListener
import app.download.notify.NotificationHelper
import app.viewmodel.MainActivityViewModel
import app.viewmodel.PlayerViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.liulishuo.okdownload.DownloadTask
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.CheckStatus
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.InsideType
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

class NowPlayingFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated only when an activity is attached; downloadCurrentSong reads
     * mainActivityViewModel, so it can run only after that point.
     */
    lateinit var nowPlayingViewModel: PlayerViewModel
    lateinit var mainActivityViewModel: MainActivityViewModel
    lateinit var binding: FragmentNowPlayingBinding
    /**
     * Holds the one link-check dialog currently open; it is replaced on each LOADING status,
     * dismissed on every new status and released in onDestroyView.
     */
    private var progressDialog: ProgressDialog? = null


    /**
     * isLoading shows the spinner and hides the play/pause button while keeping its layout space;
     * isPlaying picks the pause icon, otherwise the play icon is shown.
     */
    private fun updatePlayState(isLoading: Boolean, isPlaying: Boolean) {
        requireView().findViewById<ProgressBar>(ViewIds.loading)
            .isVisible = isLoading
        requireView().findViewById<ImageButton>(ViewIds.btn_play_pause)
            .isInvisible = isLoading

        if (isPlaying) {
            requireView().findViewById<ImageButton>(ViewIds.btn_play_pause)
                .setImageResource(R.drawable.ic_btn_pause)
        } else requireView().findViewById<ImageButton>(ViewIds.btn_play_pause)
            .setImageResource(R.drawable.ic_btn_play)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNowPlayingBinding.inflate(inflater, container, false)
        // The binding's controlListener receives a ControlClickListener that holds this fragment.
        binding.apply { controlListener = ControlClickListener(this@NowPlayingFragment) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val playerFullLayout = requireView().findViewById<ConstraintLayout>(ViewIds.player_full_container)
        // The top padding is the system status-bar height in pixels plus 16 pixels, for example a
        // 24 px bar gives 40 px at the top, with 16 px at the bottom.
        if (Build.VERSION.SDK_INT >= 19) {
            val res: Resources = Resources.getSystem()
            val resId : Int = res.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight: Int = res.getDimensionPixelSize(resId) + 16
            playerFullLayout.setPadding(0, statusBarHeight, 0, 16)
        }

        // With no activity no observers are registered, and both view models stay unassigned.
        activity?.let {
            mainActivityViewModel = it.provideMainActivityViewModel()
            mainActivityViewModel.checkStatus.observe(viewLifecycleOwner, object : Observer<CheckStatus?> {
                override fun onChanged(checkStatus: CheckStatus?) {
                    if (checkStatus != null) {
                        // Each new status first closes the previous dialog, so at most one link
                        // dialog is on screen.
                        progressDialog?.dismiss()
                        when (checkStatus.status) {

                            CheckStatus.Status.LOADING -> {
                                // The user can cancel the dialog with back or an outside touch;
                                // cancelling does not change checkStatus.
                                progressDialog = ProgressDialog.show(
                                    it,
                                    "Loading",
                                    "Please wait while we're getting link..."
                                )
                                progressDialog?.setCancelable(true)
                                progressDialog?.setCanceledOnTouchOutside(true)
                                // Only checks of type PLAY change the play button; download checks
                                // leave it as it is.
                                if (InsideType.PLAY == checkStatus.type) {
                                    updatePlayState(true, false)
                                }
                            }

                            CheckStatus.Status.INVALID_INFO -> {
                                // The spinner is hidden for every check type, but the play button
                                // is restored only for PLAY checks.
                                requireView().findViewById<ProgressBar>(ViewIds.loading)
                                    .isVisible = false
                                AlertDialog.Builder(it)
                                    .setTitle(R.string.title_error)
                                    .setMessage(R.string.msg_song_invalid)
                                    .setPositiveButton(
                                        R.string.action_understand,
                                        DismissDialogListener
                                    )
                                    .show()
                                if (InsideType.PLAY == checkStatus.type) {
                                    updatePlayState(false, false)
                                }
                            }

                            CheckStatus.Status.SUCCESS -> {
                                progressDialog?.dismiss()
                            }
                        }
                    }
                }
            })

            mainActivityViewModel.downloadResult.observe(viewLifecycleOwner, object : Observer<ISong?> {
                override fun onChanged(song: ISong?) {
                    // Every emission starts the check, even a null one; downloadCurrentSong then
                    // does nothing, because its ?.also skips a null value.
                    checkStoragePermission(context)
                }

            })

            nowPlayingViewModel = it.providePlayerViewModel()

            nowPlayingViewModel.currentSong
                .observe(viewLifecycleOwner, object : Observer<ISong?> {
                    override fun onChanged(song: ISong?) {
                        binding.song = song!!
                        // The seek-bar maximum is the song duration, and the position observer
                        // feeds progress in the same units, so the thumb reaches the end when the
                        // song does.
                        requireView().findViewById<IndicatorSeekBar>(ViewIds.skb_duration)
                            .setMax(song.songDuration.toFloat())
                        val duration = SongUtils.formatDuration(song.songDuration.toLong())
                        requireView().findViewById<TextView>(ViewIds.tv_total_duration).text = duration
                        val imageUrl = song.songThumbUrl

                        // Both images load the same URL; only the thumbnail has a default drawable
                        // when the URL is null or the load fails.
                        Glide.with(this@NowPlayingFragment)
                            .load(imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(requireView().findViewById<ImageView>(ViewIds.img_background))

                        Glide.with(this@NowPlayingFragment)
                            .load(imageUrl)
                            .fallback(R.drawable.ic_default_player_thumb)
                            .error(R.drawable.ic_default_player_thumb)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(requireView().findViewById<ImageView>(ViewIds.img_thumb))
                    }

                })

            nowPlayingViewModel.position.observe(viewLifecycleOwner, object : Observer<Long?> {
                override fun onChanged(position: Long?) {
                    val duration = SongUtils.formatDuration(position!!)
                    requireView().findViewById<TextView>(ViewIds.tv_current_duration).text = duration
                    requireView().findViewById<IndicatorSeekBar>(ViewIds.skb_duration)
                        .setProgress(position.toFloat())

                }
            })

            nowPlayingViewModel.playbackStateLive
                .observe(viewLifecycleOwner, object : Observer<PlaybackStateCompat?> {
                    override fun onChanged(playbackState: PlaybackStateCompat?) {
                        // STATE_BUFFERING shows the spinner, STATE_PLAYING shows the pause icon,
                        // and any other state shows the play icon with no spinner.
                        updatePlayState(playbackState!!.state == PlaybackStateCompat.STATE_BUFFERING, playbackState.state == PlaybackStateCompat.STATE_PLAYING)
                    }
                })

            // Type 0 sets the repeat button and type 1 sets the shuffle button; each emitted value
            // is used directly as a drawable resource id.
            nowPlayingViewModel.repeatMode
                .observe(viewLifecycleOwner, IconObserver<Int>(0, this))

            nowPlayingViewModel.shuffleMode
                .observe(viewLifecycleOwner, IconObserver<Int>(1, this))

            requireView().findViewById<IndicatorSeekBar>(ViewIds.skb_duration)
                .setOnSeekChangeListener(object : OnSeekChangeListener {
                    override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}

                    override fun onSeeking(seekParams: SeekParams) {
                        // Acting only on fromUser keeps progress updates set from code from being
                        // sent back to the player as seeks.
                        if (seekParams.fromUser)
                            mainActivityViewModel.mediaSessionConnection.transportControls.seekTo(seekParams.progress.toLong()
                            )
                    }

                    override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {}

                })
        }
    }

    override fun onDestroyView() {
        // The link dialog goes with the view, so its window does not outlive it.
        progressDialog?.dismiss()
        // Clearing the reference stops later status changes or dismiss calls from touching a
        // dialog whose view is gone.
        progressDialog = null
        super.onDestroyView()
    }

    /**
     * Acts only while downloadResult holds a song; everything below runs once for that song, which
     * is then cleared.
     */
    override fun downloadCurrentSong() {
       mainActivityViewModel.downloadResult.value?.also {
           // These shared NotificationHelper fields now describe this song, so a download started
           // later overwrites them.
           NotificationHelper.idNotification = it.songId
           NotificationHelper.customContent = it.songTitle
           NotificationHelper.customBigContent = it.songArtist

           // The builder uses the "DownloadManager" channel id and is passed on to
           // DownloadTaskListener, which receives the same instance.
           val mBuilder = NotificationCompat.Builder(App.getInstance(), "DownloadManager").apply {
               setContentTitle(App.getInstance().getString(R.string.msg_download_in_progress))
               setSmallIcon(android.R.drawable.stat_sys_download)
           }


           // Without mounted external storage the user only sees a toast, but downloadResult is
           // still cleared and the rating/ad step below still runs.
           val isSDPresent = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
           if (!isSDPresent) {
               Toast.makeText(
                   App.getInstance(),
                   R.string.msg_sdcard_not_found,
                   Toast.LENGTH_SHORT
               )
                   .show()
           } else {
               val file =
                   File(Environment.getExternalStorageDirectory().absolutePath + "/FreeMp3.Cloud/")
               // The target folder must already exist or be created here; if it is not, the user
               // gets a toast and no task is enqueued.
               if (file.exists() || file.mkdirs()) {
                   val songId = it.songId
                   val songTitle = it.songTitle
                   val songArtist = it.songArtist
                   val icon: Int = android.R.drawable.stat_sys_download
                   mBuilder.setContentText(songTitle).setSmallIcon(icon)
                   // Posts an indeterminate progress notification under the song id, so a later
                   // notify call with that id replaces it.
                   mBuilder.setProgress(100, 0, true)
                   NotificationHelper.notificationManager
                       .notify(songId, mBuilder.build())
                   // Strip characters that are not allowed in file names
                   val pattern: Pattern = Pattern.compile("[!@#$%^&*()|?<\":>+/']")
                   val matcher: Matcher = pattern.matcher(songTitle)
                   // Removing the listed characters turns a title such as "AC/DC: Live?" into
                   // "ACDC Live", so the file becomes "ACDC Live - Artist.mp3".
                   val actualSongTitle: String = matcher.replaceAll("")
                   val matcherArtist: Matcher = pattern.matcher(songArtist)
                   val actualSongArtist: String = matcherArtist.replaceAll("")
                   val actualSongName: String = actualSongTitle + " - " + actualSongArtist
                   // The same mutable counter object goes to the listener and is incremented right
                   // after enqueue, so the listener reads the shared value, not a copy.
                   val counter = Ref.IntRef()
                   counter.element = 0
                   val downloadUrl = it.songDownloadUrl
                   // The file is saved in the same external-storage folder checked above, named
                   // after the cleaned title and artist with an .mp3 extension.
                   val task = DownloadTask(
                       downloadUrl,
                       Uri.fromFile(
                           File(
                               Environment.getExternalStorageDirectory().absolutePath + "/FreeMp3.Cloud/"
                           )
                       ),
                       0,
                       4096,
                       16384,
                       65536,
                       2000,
                       true,
                       1000,
                       null,
                       "$actualSongName.mp3",
                       false,
                       false,
                       null,
                       null,
                       null
                   )

                   task.enqueue(
                       DownloadTaskListener(
                           mBuilder,
                           it,
                           counter
                       ))
                   counter.element++
               } else {
                   Toast.makeText(App.getInstance(),
                       R.string.msg_create_download_folder_failed,
                       Toast.LENGTH_SHORT
                   )
                       .show()
               }
           }
           // Clearing the value stops this song from downloading again when the permission check
           // runs on a later emission; the null it emits makes the observer's next call a no-op.
           mainActivityViewModel.downloadResult.value = null
           // The rating prompt appears only when the stored success count is exactly 1 and rating
           // suggestions are on; otherwise, if in-app interstitials are enabled, the ad task is
           // posted to run 300 ms later. The count is read now, before this download finishes.
           if (AppPrefs.getInstance().get("PREF_DOWNLOAD_SUCCESS_COUNT", Int::class.java) == 1 && AppPrefs.getInstance().get("PREF_SUGGEST_RATING", Boolean::class.java)
               ) {
                // The prompt is skipped when the activity is gone or finishing.
                activity?.takeIf { !it.isFinishing }?.let {
                    RatingFragment().show(parentFragmentManager, "RatingFragment")
                }
            } else {
                if (AppPrefs.getInstance().get("PREF_INTERSTITIAL_IN_APP_ENABLE", Boolean::class.java)) {
                    AdManager.handler.postDelayed(ShowSecondAdTask.instance, 300L)
                }
            }
        }

    }

    /**
     * One observer class serves both mode icons, and type chooses the button; only 0 and 1 are
     * handled, and any other type throws as soon as a value arrives.
     */
    class IconObserver<T>(private val type: Int, private val fragment: NowPlayingFragment) :
        Observer<T> {
        override fun onChanged(mode: T) {
            when(type) {
                0 -> fragment.requireView().findViewById<ImageButton>(ViewIds.btn_repeat)
                    .setImageResource(mode as Int)

                1 -> fragment.requireView().findViewById<ImageButton>(ViewIds.btn_shuffle)
                    .setImageResource(mode as Int)

                else -> throw NullPointerException()
            }

        }

    }

}
