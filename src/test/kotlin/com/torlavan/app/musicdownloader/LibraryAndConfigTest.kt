/*
 * Robolectric tests of device songs, first-run seeding and remote-config handling, plus the
 * provider and fixture helpers they share. RowsProvider subclasses are registered under the
 * MediaStore and sister-app authorities and answer queries from rows the test adds, so each test
 * controls what the app reads. freshAppState clears static singletons before every test. The
 * update tests set FirebaseRemoteConfig's values and fetch error to decide whether UpdateActivity
 * opens.
 */
package com.torlavan.app.musicdownloader

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.IntentFilter
import android.content.ComponentName
import android.app.Activity
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.ads.AppPrefs
import app.media.session.MediaSessionConnection
import app.database.schema.DefaultPlaylistSeeder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.torlavan.app.musicdownloader.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Rows for a stand-in provider: each row maps column names to values; queries answer the asked columns. */
open class RowsProvider : ContentProvider() {
    val rows = mutableListOf<Map<String, Any?>>()
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // The asked columns win. With no projection the first row's keys are used, and with no
        // rows a single _id column, so an empty provider gives an empty cursor.
        val columns = projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: arrayOf("_id")
        // A column missing from a row reads as null; selection, arguments and sort are ignored, so
        // every query returns all rows in insertion order.
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] }) } }
    }
    override fun getType(uri: Uri): String? = null
    /**
     * Writes are refused: insert gives no Uri, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * Separate classes so each can be registered under its own authority.
 */
class MediaStoreProvider : RowsProvider()
class SisterAppProvider : RowsProvider()

/** Each test starts on a new app: the singletons that hold the last test's app are dropped. */
fun freshAppState() {
    AppPrefs.sharedInstance = null
    MediaSessionConnection.instance = null
    /**
     * The database singleton is reached by reflection through its instance field.
     */
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    /**
     * Resets FirebaseRemoteConfig so values set by earlier tests do not carry over.
     */
    FirebaseRemoteConfig.reset()
}

/**
 * A MediaStore audio row whose artist is "Artist <id>", whose path ends in <id>.mp3, and whose
 * duration is 180000 ms.
 */
fun device(id: Int, title: String) = mapOf(MediaStore.Audio.Media._ID to id, MediaStore.Audio.Media.TITLE to title,
    MediaStore.Audio.Media.ARTIST to "Artist $id", MediaStore.Audio.Media.DATA to "/sdcard/Music/$id.mp3",
    MediaStore.Audio.Media.DURATION to 180000, MediaStore.Audio.Media.ALBUM_ID to id)

/**
 * A row in the sister app's song columns, with both an online and an offline path.
 */
fun stored(id: Int, title: String) = mapOf("id" to id, "title" to title, "artist" to "Artist $id", "thumb" to "",
    "onlinePath" to "http://x/$id.mp3", "offlinePath" to "/sdcard/Download/$id.mp3", "duration" to 200)

/** Device songs, the first run, remote config and the update screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LibraryAndConfigTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = AppPrefs.instance

    @Before
    fun fresh() = freshAppState()

    // Drains every intent the activity started; the sequence stops at the first null.
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun songsTabListsDeviceMusicRefreshesAndTapPlays() {
        // Registered under the MediaStore authority, so the app's device-song queries read these
        // rows.
        val store = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        store.rows += listOf(device(11, "Local One"), device(12, "Local Two"))
        Harness.bindMusicService()
        val activity = Harness.launch().get()
        // 5.1 s of simulated time lets delayed start-up work run.
        Harness.idle(5100)
        val tab = activity.findViewById<TextView>(R.id.btn_tab_songs)
        assertTrue(Harness.await { tab.text.toString() == app.getString(R.string.lbl_tab_songs, 2) })

        tab.performClick()
        val list = activity.supportFragmentManager.findFragmentByTag("SongsFragment")!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Harness.await { list.adapter!!.itemCount == 2 })

        store.rows += device(13, "Local Three")
        // The change notification on the audio URI makes the app query again and show the third
        // row.
        app.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        assertTrue(Harness.await { tab.text.toString() == app.getString(R.string.lbl_tab_songs, 3) })

        store.rows += device(14, "Local Four")
        // No change notification this time: delivering the permission result is what makes the app
        // reload and pick up the fourth row.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Harness.await { tab.text.toString() == app.getString(R.string.lbl_tab_songs, 4) })

        // Waits until row 1 is bound, then lets pending layout work run before clicking it.
        Harness.await { list.findViewHolderForAdapterPosition(1) != null }
        Harness.idle(100)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The tap stores the device song's id as the pending media id that MusicService reads.
        assertEquals("12", prefs["PREF_PENDING_MEDIA_ID", String::class.java])
        val panel = activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        Harness.settlePanel(panel)
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.panelState)
        // Counts the rows in playlist 1, the queue; Room queries run on Dispatchers.IO because
        // they are not allowed on the main thread.
        val queue = { AppDatabase.getInstance(app).getPlaylistDetailDao().getPlaylistDetailCursor(1).use { it.count } }
        // The tap puts all four device songs into the queue.
        assertTrue(Harness.await { runBlocking(Dispatchers.IO) { queue() } == 4 })
        // MusicService takes the tapped song from the new queue and plays it.
        assertTrue(Harness.await { prefs["PREF_PENDING_MEDIA_ID", String::class.java] == "" })
    }

    @Test
    fun firstRunSeedsPlaylistsAndCopiesTheSisterAppsSongs() {
        // Registered under the sister app's authority, so the first run finds two songs to copy.
        Robolectric.setupContentProvider(SisterAppProvider::class.java, "com.torlavan.app.freemusic")
            .rows += listOf(stored(21, "Sister One"), stored(22, "Sister Two"))
        Harness.bindMusicService()
        val activity = Harness.launch().get()
        val tab = activity.findViewById<TextView>(R.id.btn_tab_downloaded)
        // Both copied songs land in the Downloaded playlist, so its tab shows 2.
        assertTrue(Harness.await { tab.text.toString() == app.getString(R.string.lbl_tab_downloaded, 2) })
        // Ids follow insertion order: the queue playlist is created first and gets 1, and
        // Downloaded gets 2.
        assertEquals(1L, prefs["PREF_QUEUE_ID", Long::class.java])
        assertEquals(2L, prefs["PREF_DOWNLOADED_ID", Long::class.java])
    }

    @Test
    fun seedingWithoutTheSisterAppStoresOnlyThePlaylistIds() {
        // An in-memory database, separate from the app's singleton, so seeding starts from empty.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        val (playlists, songs) = runBlocking(Dispatchers.IO) {
            // No sister-app provider is registered, so the seeder creates the playlists without
            // copying any songs.
            DefaultPlaylistSeeder(db).seed()
            db.query("SELECT name FROM playlists ORDER BY id", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } } to
                db.getPlaylistDetailDao().getPlaylistDetailCursor(2).use { it.count }
        }
        assertEquals(listOf("Queue", "Downloaded"), playlists)
        assertEquals(0, songs)
        // The seeder stores the new ids in AppPrefs even for a database the app itself does not
        // use.
        assertEquals(1L, prefs["PREF_QUEUE_ID", Long::class.java])
        assertEquals(2L, prefs["PREF_DOWNLOADED_ID", Long::class.java])
    }

    @Test
    fun higherRemoteReleaseOpensUpdateWhoseButtonOpensTheStorePage() {
        // version_code_release 2 triggers the update; the other values are copied into AppPrefs at
        // start.
        FirebaseRemoteConfig.setValues(mapOf("version_code_release" to 2, "app_package_release" to "com.example.next",
            "ads_in_app_timer_secs" to 30, "suggest_rating" to false, "ads_open_app_enable" to false))
        Harness.bindMusicService()
        val activity = Harness.launch().get()
        // 5.2 s of simulated time lets start-up's posted work run before the checks.
        Harness.idle(5200)
        // ads_in_app_timer_secs arrives as PREF_INTERSTITIAL_IN_APP_TIME_SECS and is read back as
        // a Long.
        assertEquals(30L, prefs["PREF_INTERSTITIAL_IN_APP_TIME_SECS", Long::class.java])
        assertFalse(prefs["PREF_SUGGEST_RATING", Boolean::class.java])
        assertEquals("com.example.next", prefs["PREF_REMOTE_PACKAGE_RELEASE", String::class.java])
        // Exactly one UpdateActivity start is expected, and MainActivity finishes behind it.
        val update = started(activity).single { it.component?.className == UpdateActivity::class.java.name }
        assertTrue(activity.isFinishing)

        val screen = Robolectric.buildActivity(UpdateActivity::class.java, update).setup().get()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.next"))
        // With checking on, an intent that no activity resolves cannot be started; only the added
        // browser takes https, so the screen ends on the web listing.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        screen.findViewById<TextView>(R.id.btn_update).performClick()
        assertEquals(web.data, shadowOf(screen).nextStartedActivity.data)
        shadowOf(app).checkActivities(false)
        // With checking off, any intent starts, and the screen opens the market link.
        screen.findViewById<TextView>(R.id.btn_update).performClick()
        assertEquals("market://details?id=com.example.next", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun sameOrLowerRemoteVersionOrFailedFetchShowsNoUpdate() {
        Harness.bindMusicService()
        // Remote version codes 1 and 0 each start the app without an update; resetting first keeps
        // the previous pass's value from carrying over.
        for (remote in listOf<Any>(1, 0)) {
            FirebaseRemoteConfig.reset()
            FirebaseRemoteConfig.setValue("version_code_release", remote)
            val activity = Harness.launch().get()
            Harness.idle(5200)
            assertTrue(started(activity).none { it.component?.className == UpdateActivity::class.java.name })
            assertFalse(activity.isFinishing)
        }
        // A failed fetch also leaves the app open.
        FirebaseRemoteConfig.fetchError = IllegalStateException("offline")
        val activity = Harness.launch().get()
        Harness.idle(5200)
        assertFalse(activity.isFinishing)
    }
}
