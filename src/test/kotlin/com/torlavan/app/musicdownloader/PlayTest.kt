/*
 * Drives the app end to end under Robolectric, with test shadows and an in-process media session
 * service filling in for device parts so that MainActivity, the real MusicService and its player
 * can actually play songs. SessionService builds binder proxies through which a MediaSession and
 * its MediaControllers exchange commands and state. Mp3Codec registers a decoder that turns each
 * MP3 frame into silence. TimedAudioTrack paces playback by the simulated clock. Each test resets
 * the process-wide singletons, calls start() to bring up the server, the codec, the bound service
 * and the activity, drives the UI while advancing the main looper with step(), polls with
 * waitFor(), and ends by destroying the service.
 */
package com.torlavan.app.musicdownloader

import android.content.Context
import android.content.Intent
import android.content.pm.ParceledListSlice
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppPrefs
import app.databinding.ItemQueueBinding
import app.di.provideAppDao
import app.di.provideMainActivityViewModel
import app.di.provideDownloadsViewModel
import app.media.session.MediaSessionConnection
import app.songlist.QueueSongAdapter
import app.ui.fragments.BaseServerFragment
import app.ui.fragments.QueueFragment
import app.ui.fragments.SearchFragment
import app.ui.fragments.SecondServerFragment
import app.ui.fragments.SeventhServerFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.media.MusicService
import com.torlavan.app.musicdownloader.model.CheckParams
import com.torlavan.app.musicdownloader.model.InsideStatus
import com.torlavan.app.musicdownloader.model.PlaylistDetailSongs
import com.torlavan.app.musicdownloader.model.Song
import com.torlavan.app.musicdownloader.model.SongType
import com.torlavan.app.musicdownloader.view.SpinImageView
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers

/** Robolectric's MediaController answers from its own fields; this lets the real one talk to [SessionService]. */
@Implements(MediaController::class)
class PlainMediaController

/** Robolectric's session manager answers with a stand-in that drops every call; this one uses [SessionService]. */
@Implements(MediaSessionManager::class)
class SessionManagerShadow : ShadowMediaSessionManager() {
    /**
     * The framework object this shadow belongs to, filled in by Robolectric before __constructor__
     * runs, so the constructor can reach into its fields.
     */
    @RealObject lateinit var manager: MediaSessionManager

    @Implementation
    override fun __constructor__(context: Context) {
        super.__constructor__(context)
        // The default shadow setup runs first; replacing mService afterwards routes every
        // createSession through the one shared SessionService proxy.
        ReflectionHelpers.setField(manager, "mService", SessionService.manager)
    }
}

/**
 * The system's media session service, which Robolectric lacks: sessions and their controllers talk
 * in-process through it (controller commands reach the session's callback, session changes reach
 * the controllers' callbacks).
 */
object SessionService {
    /**
     * A single manager proxy for the whole process. Only createSession is answered, taking the
     * package name and session callback from the first two arguments. Every other call yields
     * null, or a primitive default through binder().
     */
    val manager = binder(ISessionManager::class.java) { m, a -> if (m.name == "createSession") session(a[0] as String, a[1] as ISessionCallback) else null }

    /**
     * Each session gets its own values map and listener list, shared by closure between its
     * controller and session proxies. Setters on the session fill the map and notify the
     * listeners, and getters on the controller read the same map.
     */
    private fun session(pkg: String, callback: ISessionCallback): ISession {
        val values = HashMap<String, Any?>()
        val listeners = ArrayList<ISessionControllerCallback>()
        // One controller proxy per session. Whoever asks the session for its controller gets this
        // same object, so all of them share one listener list.
        val controller = binder(ISessionController::class.java) { m, a ->
            when {
                // registerCallback carries the callback as its second argument, while
                // unregisterCallback carries it as its first.
                m.name == "registerCallback" -> listeners.add(a[1] as ISessionControllerCallback)
                m.name == "unregisterCallback" -> listeners.remove(a[0])
                m.name == "getPackageName" -> pkg
                // Any other getter reads what the matching session setter stored under the same
                // suffix. For example, getPlaybackState reads the "PlaybackState" entry written by
                // setPlaybackState, and a value never set reads as null.
                m.name.startsWith("get") -> values[m.name.removePrefix("get")]
                // play(pkg) -> onPlay(pkg, pid, uid), seekTo(pkg, pos) -> onSeekTo(pkg, pid, uid, pos), ...
                else -> callback.javaClass.methods.find { it.name == "on" + m.name.removePrefix("send").replaceFirstChar(Char::uppercase) && it.parameterCount == a.size + 2 }
                    ?.invoke(callback, a[0], Process.myPid(), Process.myUid(), *a.drop(1).toTypedArray())
            }
        }
        // The session proxy: setters store a value and fan it out to the controller callbacks
        // registered above.
        return binder(ISession::class.java) { m, a ->
            when {
                // The same controller instance every time, so callbacks registered through one
                // controller see changes made for all.
                m.name == "getController" -> controller
                // The queue comes in parcels through a binder of its own.
                m.name == "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { queue ->
                    values["Queue"] = ParceledListSlice(queue)
                    // Every listener is handed a new ParceledListSlice over the same queue, not
                    // the one kept in values.
                    listeners.forEach { it.onQueueChanged(ParceledListSlice(queue)) }
                }
                // Events are only forwarded with their name and extras, never stored, so no getter
                // can read them back.
                m.name == "sendEvent" -> listeners.forEach { it.onEvent(a[0] as String, a[1] as Bundle?) }
                // Generic setter: setX(v) stores v under "X" and calls onXChanged(v) on each
                // listener that has such a method. For example, setPlaybackState calls
                // onPlaybackStateChanged. A setter with no matching callback method only stores,
                // and only the first argument is kept.
                m.name.startsWith("set") -> {
                    val key = m.name.removePrefix("set")
                    values[key] = a[0]
                    listeners.forEach { l -> l.javaClass.methods.find { it.name == "on${key}Changed" }?.invoke(l, a[0]) }
                }
                else -> null
            }
        }
    }

    /**
     * Wraps answer in a dynamic proxy of the AIDL interface, backed by a real Binder.
     * attachInterface makes that Binder's queryLocalInterface return the proxy, so
     * Stub.asInterface on it gets the same object back and calls stay in-process without
     * parceling.
     */
    private fun <T : IInterface> binder(type: Class<T>, answer: (Method, Array<Any?>) -> Any?): T {
        val binder = Binder()
        val proxy = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
            val value = if (m.name == "asBinder") binder else answer(m, a ?: emptyArray())
            // A primitive return type cannot take null, Unit or a value of another type, such as
            // the Boolean from ArrayList.add, so these become the type's default value. For object
            // returns, Unit from a Kotlin lambda becomes null.
            if (m.returnType.isPrimitive && (value == null || value is Unit || !m.returnType.kotlin.javaObjectType.isInstance(value)))
                ReflectionHelpers.defaultValueForType(m.returnType.name) else if (value is Unit) null else value
        })
        // Registers the proxy under the interface's descriptor, which is the name asInterface
        // looks it up by.
        binder.attachInterface(proxy, type.name)
        return proxy
    }
}

/**
 * An MP3 decoder for Robolectric's MediaCodec (no device decodes here). The stand-in serves silent
 * frames, so each frame decodes to 1152 silent 16-bit samples per channel.
 */
object Mp3Codec {
    /**
     * The codec list entry lets a lookup by the MPEG audio MIME type find the decoder by name, and
     * addDecoder binds that same name to its behaviour. The two names must match.
     */
    fun install() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG) }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build())
        // Input and output buffers are 8192 bytes each. A stereo frame's output of 1152 × 2 × 2 =
        // 4608 bytes fits.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
            // Mono until onConfigured reads the channel count from the format the player
            // configures the decoder with.
            var channels = 1

            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            }

            override fun process(input: ByteBuffer, output: ByteBuffer) {
                // Any non-empty input buffer, whatever it holds, yields exactly one frame of
                // zeros. For mono that is 2304 bytes, and for stereo 4608. An empty buffer writes
                // nothing.
                if (input.hasRemaining()) output.put(ByteArray(1152 * 2 * channels))
                // Marks the whole input as consumed, so each queued buffer counts as one frame
                // regardless of its length.
                input.position(input.limit())
            }
        }))
    }
}

/** Robolectric's AudioTrack plays what it is given at once; this one plays it in real (simulated) time. */
@Implements(AudioTrack::class)
class TimedAudioTrack : ShadowAudioTrack() {
    /**
     * The framework track this shadow belongs to, read for its sample rate when the playback head
     * is computed.
     */
    @RealObject lateinit var track: AudioTrack
    /**
     * Milliseconds played in earlier runs, summed across pauses and cleared by flush.
     */
    private var playedMs = 0L
    /**
     * Uptime at which the current run started, or -1 while the track is not running.
     */
    private var since = -1L

    @Implementation
    override fun play() {
        super.play()
        // A repeated play() while running keeps the first start time, so the same span is never
        // counted twice.
        if (since < 0) since = SystemClock.uptimeMillis()
    }

    @Implementation
    fun native_pause() {
        // Folds the running span into playedMs. A pause while already paused adds nothing.
        if (since >= 0) playedMs += SystemClock.uptimeMillis() - since
        since = -1
    }

    @Implementation
    fun native_stop() = native_pause()

    @Implementation
    override fun flush() {
        super.flush()
        // Flushed data counts as never played. If the track is still running, timing restarts from
        // now.
        playedMs = 0
        if (since >= 0) since = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        // Elapsed play time is playedMs plus the current run, if any.
        val ms = playedMs + if (since >= 0) SystemClock.uptimeMillis() - since else 0
        // The head is the smaller of the frames written and the frames the clock allows. For
        // example, at 44100 Hz, 1500 ms allows 66150 frames, so the head never passes the written
        // data or runs ahead of simulated time.
        return minOf(super.getPlaybackHeadPosition().toLong(), ms * track.sampleRate / 1000).toInt()
    }
}

/** The tabs, play, the player controls and the queue sheet through MainActivity, the real MusicService and view models, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [PlainMediaController::class, SessionManagerShadow::class, TimedAudioTrack::class])
class PlayTest {
    /**
     * Set by start(). It must run before the player, session or stopService are used.
     */
    private lateinit var service: MusicService
    /**
     * Read anew on every access, so it always reflects the service's current player.
     */
    private val player get() = MusicService.getPlayerOf(service)
    private val session get() = service.mediaController

    /** Robolectric runs the tests of a class in one class loader: each starts as a new process would. */
    @Before
    fun newProcess() {
        // Clearing these singletons keeps a test from inheriting the previous test's session
        // connection, preferences or open database.
        MediaSessionConnection.instance = null
        AppPrefs.sharedInstance = null
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "instance", null)
    }

    @After
    fun stopService() = service.onDestroy()

    /** A tapped search result is queued with the list, its link resolved, and played. */
    @Test
    fun tappedSearchResultPlays() {
        val activity = start()
        val statuses = mutableListOf<InsideStatus>()
        // observeForever is used because the test has no lifecycle owner. It records every status
        // the link check reports, in order.
        activity.provideMainActivityViewModel().checkStatus.observeForever { statuses += it.status }
        val tab = search(activity, SeventhServerFragment::class.java)
        // The ids are taken before the tap, so the queue can be checked against the whole shown
        // list.
        val shown = tab.getOnlineAdapter()!!.data.map { it.songId }
        tapRow(tab, 1)
        // The tap records the tapped song's id as pending before its link is resolved.
        assertEquals("103", AppPrefs.instance["PREF_PENDING_MEDIA_ID", String::class.java])
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        assertEquals(listOf(InsideStatus.LOADING, InsideStatus.SUCCESS), statuses)
        assertEquals(shown, queue())
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals("http://localhost:8089/mp3/103.mp3", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        settle(activity)
        assertEquals(PanelState.EXPANDED, panel(activity).panelState)
        val view = playerView(activity)
        assertEquals("Talk To Me, Love", view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Rosa Quinn", view.findViewById<TextView>(R.id.tv_info).text.toString())
        // The position before 1500 ms of simulated time. The assertion only asks for more than 500
        // ms of progress, which leaves room for playback startup.
        val position = player.currentPosition
        step(1500)
        assertTrue(player.currentPosition > position + 500)
        // Allows 1 to 4 seconds, since how far the song has got depends on when playing began.
        assertTrue(view.findViewById<TextView>(R.id.tv_current_duration).text.matches(Regex("0:0[1-4]")))

        view.findViewById<View>(R.id.btn_play_pause).performClick()
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PAUSED })
        assertEquals(R.drawable.ic_btn_play, icon(view, R.id.btn_play_pause))
        view.findViewById<View>(R.id.btn_play_pause).performClick()
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        assertEquals(R.drawable.ic_btn_pause, icon(view, R.id.btn_play_pause))
        step(300)
        Harness.screenshot(activity.window.decorView, "player.png")

        // Back collapses the expanded panel instead of leaving. The mini-player thumb keeps
        // spinning because playback goes on.
        activity.onBackPressed()
        settle(activity)
        assertEquals(PanelState.COLLAPSED, panel(activity).panelState)
        val thumb = activity.findViewById<SpinImageView>(R.id.img_thumb_mini_player)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.thumb_mini_player_container).visibility)
        assertTrue(thumb.animator!!.isRunning && !thumb.animator!!.isPaused)
    }

    /** The player's buttons, seek bar, back, and unplugged headphones. */
    @Test
    fun playerControlsDriveTheSession() {
        val activity = start()
        tapRow(search(activity, SecondServerFragment::class.java), 0)
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        settle(activity)
        val view = playerView(activity)
        // Each click is followed by 200 ms so the command can reach the session and the UI can
        // redraw.
        fun click(id: Int) = view.findViewById<View>(id).performClick().also { step(200) }
        fun title() = view.findViewById<TextView>(R.id.tv_title).text.toString()
        assertEquals("Love Me Slowly", title())
        click(R.id.btn_next)
        assertTrue(waitFor { player.currentMediaItemIndex == 1 && title() == "Talk To Me, Love" })
        click(R.id.btn_prev)
        assertTrue(waitFor { player.currentMediaItemIndex == 0 && title() == "Love Me Slowly" })

        // Starting with shuffle off, the button toggles to ALL and then back to NONE. The list
        // follows that cycle.
        val shuffles = listOf(PlaybackStateCompat.SHUFFLE_MODE_ALL to R.drawable.ic_btn_shuffle_on, PlaybackStateCompat.SHUFFLE_MODE_NONE to R.drawable.ic_btn_shuffle_off)
        for ((mode, drawable) in shuffles) {
            click(R.id.btn_shuffle)
            assertEquals(mode, session.shuffleMode)
            assertEquals(mode == PlaybackStateCompat.SHUFFLE_MODE_ALL, player.shuffleModeEnabled)
            assertEquals(drawable, icon(view, R.id.btn_shuffle))
        }
        // Starting from NONE, repeat cycles ALL, ONE and then NONE, and each step's icon is
        // checked.
        val repeats = listOf(PlaybackStateCompat.REPEAT_MODE_ALL to R.drawable.ic_btn_repeat_all,
            PlaybackStateCompat.REPEAT_MODE_ONE to R.drawable.ic_btn_repeat_one, PlaybackStateCompat.REPEAT_MODE_NONE to R.drawable.ic_btn_repeat_off)
        for ((mode, drawable) in repeats) {
            click(R.id.btn_repeat)
            assertEquals(mode, session.repeatMode)
            assertEquals(drawable, icon(view, R.id.btn_repeat))
        }

        // The thumb dragged to 3.4 s of the 3:24 song.
        val bar = view.findViewById<SeekBar>(R.id.skb_duration)
        // Maps a progress value in ms to the x pixel on the track between the paddings. With a max
        // of 204000 (3:24), 3400 lands 1/60 of the track width past the left padding.
        fun x(ms: Int) = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * ms / bar.max.toFloat()
        // A drag: it presses at the thumb's current progress, then moves and lifts at 3.4 s.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to bar.progress, MotionEvent.ACTION_MOVE to 3400, MotionEvent.ACTION_UP to 3400))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x(at), bar.height / 2f, 0))
        // The window up to 3900 ms allows for playback moving on after the seek.
        assertTrue(waitFor(500) { player.currentPosition in 3000..3900 && view.findViewById<TextView>(R.id.tv_current_duration).text.toString() == "0:03" })

        // The system's becoming-noisy broadcast, sent when headphones are unplugged, must pause
        // playback.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PAUSED })
        // A controller's search plays the queue's matching songs
        session.transportControls.playFromSearch("Talk To Me", null)
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        assertEquals("http://localhost:8089/mp3/103.mp3", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        click(R.id.btn_back)
        settle(activity)
        assertEquals(PanelState.COLLAPSED, panel(activity).panelState)
    }

    /** The queue sheet lists the queue, marks the playing song, plays a tapped row, deletes a row. */
    @Test
    fun queueSheetListsMarksPlaysAndDeletes() {
        val activity = start()
        val tab = search(activity, SecondServerFragment::class.java)
        val shown = tab.getOnlineAdapter()!!.data.map { it.songId }
        tapRow(tab, 0)
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        settle(activity)
        playerView(activity).findViewById<View>(R.id.btn_queue).performClick()
        step(500)
        // The queue sheet is a child of PlayerFragment, so it is found through that fragment's own
        // manager.
        val sheet = activity.supportFragmentManager.findFragmentByTag("PlayerFragment")!!.childFragmentManager.findFragmentByTag("QueueFragment") as QueueFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Bindings exist only for rows RecyclerView has laid out, so comparisons use as many ids
        // as there are bound rows.
        fun rows() = (0 until list.childCount).map { DataBindingUtil.getBinding<ItemQueueBinding>(list.getChildAt(it))!! }
        fun marked() = rows().filter { it.isCurrent }.map { it.song!!.songId }
        assertEquals(shown.size, list.adapter!!.itemCount)
        assertEquals(shown.take(rows().size), rows().map { it.song!!.songId })
        assertEquals(listOf(shown[0]), marked())

        session.transportControls.skipToNext()
        assertTrue(waitFor { marked() == listOf(shown[1]) })
        // Child 3 is queue row 3 only while the list is unscrolled.
        list.getChildAt(3).performClick()
        assertTrue(waitFor { player.currentMediaItemIndex == 3 && marked() == listOf(shown[3]) })
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        Harness.screenshot(sheet.dialog!!.window!!.decorView, "queue.png")

        // Deletes row 4, which is not the playing row 3.
        rows()[4].root.findViewById<View>(R.id.btn_delete).performClick()
        assertTrue(waitFor { list.adapter!!.itemCount == shown.size - 1 })
        assertEquals(shown - shown[4], queue())
        assertEquals(shown - shown[4], (list.adapter as QueueSongAdapter).currentList.map { it.songId })
    }

    /** The bottom tabs switch their fragments and count the lists, and a tap in the Downloaded tab plays. */
    @Test
    fun bottomTabsSwitchAndDownloadedSongPlays() {
        val activity = start()
        // Real MP3 bytes from the test server, saved into the app's files so the player can decode
        // the local file.
        val file = File(activity.filesDir, "101.mp3").apply { writeBytes(URL("http://localhost:8089/mp3/101.mp3").readBytes()) }
        // The DAO call runs on a background executor and get() waits for it, keeping the write off
        // the main thread.
        Executors.newSingleThreadExecutor().submit { provideAppDao().updateSong(2, Song(101, "Love Me Slowly", "Amber Vale", offlinePath = file.path, duration = 5000)) }.get()
        val downloaded = activity.findViewById<TextView>(R.id.btn_tab_downloaded)
        // Waits for the tab label to count one downloaded song.
        assertTrue(waitFor { downloaded.text.toString() == activity.getString(R.string.lbl_tab_downloaded, 1) })
        assertEquals(activity.getString(R.string.lbl_tab_songs, 0), activity.findViewById<TextView>(R.id.btn_tab_songs).text.toString())
        val fragments = activity.supportFragmentManager
        for ((tab, tag) in listOf(R.id.btn_tab_downloaded to "DownloadedFragment", R.id.btn_tab_songs to "SongsFragment", R.id.btn_tab_search to "HomeFragment")) {
            activity.findViewById<View>(tab).performClick()
            step(100)
            // After each tab click, only that tab's fragment is visible and the other two are
            // hidden.
            for (other in listOf("HomeFragment", "DownloadedFragment", "SongsFragment")) assertEquals(other == tag, fragments.findFragmentByTag(other)!!.isVisible)
        }

        activity.findViewById<View>(R.id.btn_tab_downloaded).performClick()
        step(100)
        fragments.findFragmentByTag("DownloadedFragment")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        // Only the paths are compared; the downloaded file, not the online link, is played.
        assertEquals(Uri.fromFile(file).path, player.currentMediaItem!!.localConfiguration!!.uri.path)
        assertEquals(listOf(101), queue())
    }

    /** The link check: an answer sets the link and plays; no answer shows the dialog and keeps the queue. */
    @Test
    fun linkCheckOutcomes() {
        val activity = start()
        val model = activity.provideMainActivityViewModel()
        val statuses = mutableListOf<InsideStatus>()
        model.checkStatus.observeForever { statuses += it.status }
        // The test server knows no song 999, so its link check fails.
        val song = Song(999, "Missing", "Nobody")
        AppPrefs.instance.put("PREF_PENDING_MEDIA_ID", "999")
        model.addSongsToQueue(listOf(song), CheckParams(SongType.SEVENTH, "999", ""))
        assertTrue(waitFor { statuses.size == 2 })
        assertEquals(listOf(InsideStatus.LOADING, InsideStatus.INVALID_INFO), statuses)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.msg_song_invalid), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A failed check shows the invalid-song dialog and leaves the queue empty.
        assertEquals(emptyList<Int>(), queue())

        statuses.clear()
        val known = Song(105, "One Kiss", "Lila Moreno")
        AppPrefs.instance.put("PREF_PENDING_MEDIA_ID", "105")
        // The unknown song is queued again alongside a known one. The check follows the pending
        // id, 105.
        model.addSongsToQueue(listOf(song, known), CheckParams(SongType.SEVENTH, "105", ""))
        assertTrue(waitFor { state() == PlaybackStateCompat.STATE_PLAYING })
        assertEquals(listOf(InsideStatus.LOADING, InsideStatus.SUCCESS), statuses)
        // The check writes the resolved link into the very Song object that was passed in.
        assertEquals("http://localhost:8089/mp3/105.mp3", known.onlinePath)
        // The queue keeps both songs in the order they were given, including the one with no link.
        assertEquals(listOf(999, 105), queue())
    }

    /** The queue keeps the order of the list it was given, and a song's downloaded file. */
    @Test
    fun queueKeepsListOrderAndDownloadedFile() {
        val activity = start()
        val dao = provideAppDao()
        // Song 103 is stored beforehand with a downloaded path, which queueing it again must keep.
        Executors.newSingleThreadExecutor().submit { dao.updateSong(2, Song(103, "Talk To Me, Love", "Rosa Quinn", offlinePath = "/music/103.mp3")) }.get()
        val songs = listOf(106, 101, 103, 102).map { Song(it, "Song $it", onlinePath = "http://localhost:8089/mp3/$it.mp3") }
        // No check params are passed, so no link check runs; the songs already carry their links.
        activity.provideMainActivityViewModel().addSongsToQueue(songs, null)
        assertTrue(waitFor { queue().size == 4 })
        step(500)
        assertEquals(listOf(106, 101, 103, 102), queue())
        val stored = activity.provideDownloadsViewModel().songs
        stored.observeForever { }
        step(500)
        // The single stored download is still 103 with its own path, so queueing did not overwrite
        // it.
        assertEquals("/music/103.mp3", stored.value!!.single().offlinePath)
    }

    private fun start(): MainActivity {
        // The order matters. The decoder is registered before the service's player can need it,
        // and the service is bound before the activity connects to its session.
        Harness.startServer()
        Mp3Codec.install()
        service = Harness.bindMusicService()
        val activity = Harness.launch().get()
        // Runs the looper long enough for the activity's startup work to finish before the test
        // acts.
        Harness.idle(5100)
        return activity
    }

    private fun search(activity: MainActivity, tab: Class<out BaseServerFragment>): BaseServerFragment {
        activity.findViewById<View>(R.id.btn_start_search).performClick()
        step(100)
        val edit = activity.findViewById<EditText>(R.id.edt_search)
        edit.setText("love")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The server tabs are children of the one SearchFragment, so they are looked up in its
        // child manager.
        val fragments = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single().childFragmentManager.fragments
        val found = fragments.filterIsInstance(tab).single()
        // The list must hold more than three results, so the rows the tests tap exist.
        assertTrue(waitFor { (found.getOnlineAdapter()?.data?.size ?: 0) > 3 })
        return found
    }

    private fun tapRow(tab: BaseServerFragment, row: Int) {
        step(100)
        // The click goes to item_container, the view holding the row's click listener, not to the
        // row root.
        tab.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(row).findViewById<View>(R.id.item_container).performClick()
    }

    /**
     * Null until the session has set a playback state.
     */
    private fun state() = session.playbackState?.state

    /** The song ids of the queue playlist, in its order. */
    private fun queue(): List<Int> {
        // LiveData delivers on the main looper, so waitFor must step the looper until the first
        // delivery fills ids.
        var ids: List<Int>? = null
        val live = provideAppDao().getPlaylistDetailSongs(1)
        // Each row is one queue entry, and its first song gives the id.
        val observer = Observer<List<PlaylistDetailSongs>> { rows -> ids = rows.map { it.songs[0].id } }
        live.observeForever(observer)
        waitFor { ids != null }
        // The observer is removed so later queue changes cannot alter the returned list.
        live.removeObserver(observer)
        return ids!!
    }

    private fun panel(activity: MainActivity) = activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)

    /**
     * Sixty 16 ms frames, about one second. Calling computeScroll each frame advances the panel's
     * slide to its resting state.
     */
    private fun settle(activity: MainActivity) = repeat(60) { step(16); panel(activity).computeScroll() }

    private fun playerView(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("PlayerFragment")!!.requireView()

    /**
     * Compares icons by the resource id the drawable was created from, not by pixels.
     */
    private fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageButton>(id).drawable).createdFromResId

    /**
     * Runs the main looper for [ms] of simulated time, in 20 ms slices with real time for the
     * player's threads. Robolectric moves its clock on at each frame, so while the thumbnail spins
     * (an endless animation) the looper never empties: this stops at the time, not at an empty queue.
     */
    private fun step(ms: Long) {
        // Tasks already due at the current time are also run.
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            // Slices end 20 ms apart or at the end time. For step(50), they end at +20, +40 and
            // +50.
            val slice = minOf(end, SystemClock.uptimeMillis() + 20)
            // Runs every task due by the slice end. A task time of 0 falls outside the range, so
            // the loop stops when no task is scheduled.
            while (looper.nextScheduledTaskTime.toMillis() in 1..slice) looper.runOneTask()
            // Moves the clock to the slice end when the tasks have not already carried it there.
            if (SystemClock.uptimeMillis() < slice) ShadowSystemClock.advanceBy(Duration.ofMillis(slice - SystemClock.uptimeMillis()))
            // Real time for the player's own threads to decode and write before the next slice.
            Thread.sleep(5)
        }
    }

    /** Steps until [done] holds, for at most [timeoutMs] of simulated time. */
    private fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // The deadline is in simulated time, which step() advances 20 ms at a time.
        val end = SystemClock.uptimeMillis() + timeoutMs
        while (!done() && SystemClock.uptimeMillis() < end) step(20)
        // Checks once more at the deadline, so a condition met in the last step still counts.
        return done()
    }
}
