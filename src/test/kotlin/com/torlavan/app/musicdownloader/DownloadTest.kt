/*
 * Robolectric tests of the download flow, run end to end against a local music server: a
 * search-row download, a player download with the rating prompt, the Downloaded tab's listing and
 * delete, and a failing download. A second test drives BaseFragment's storage-permission path and
 * the rating dialog's buttons inside a minimal host activity. A third checks how SongTagEditor
 * writes ID3 tags. Downloads finish on background threads, so the helpers wait on the main looper
 * through Harness until rows, notifications or tags appear.
 */
package com.torlavan.app.musicdownloader

import android.Manifest
import android.app.Notification
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.AppPrefs
import app.ads.SongTagEditor
import app.ads.AdManager.ShowSecondAdTask
import app.download.notify.NotificationHelper
import app.songlist.OfflineSongAdapter
import app.ui.fragments.BaseFragment
import app.ui.fragments.NowPlayingFragment
import app.ui.fragments.RatingFragment
import app.ui.fragments.SearchFragment
import com.torlavan.app.musicdownloader.model.Song
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.mp3.MP3File
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.id3.ID3v1Tag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

/** Download from a search row and from the player, the Downloaded tab, the rating prompt. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [PlainMediaController::class, SessionManagerShadow::class])
class DownloadTest {
    /**
     * Read by Host.startActivity; set to true in permissionAskAndRatingButtons and not reset by
     * anything here, freshAppState included.
     */
    companion object { var noStore = false }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = freshAppState()
    /**
     * The app's download folder under external storage; the expected files are looked up by name
     * inside it.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), "FreeMp3.Cloud")

    /**
     * The text of the notification posted under that id, or null when none is showing; these tests
     * use the song id as the notification id.
     */
    private fun notificationText(id: Int): String? =
        shadowOf(NotificationHelper.notificationManager).getNotification(id)?.extras?.getString(Notification.EXTRA_TEXT)

    private fun rows(fragment: Fragment): RecyclerView = fragment.requireView().findViewById(R.id.recycler_view)

    private fun row(fragment: Fragment, position: Int): View {
        // RecyclerView binds holders only after layout, so this waits until the row at that
        // position exists before returning it.
        waitFor("row $position") { rows(fragment).findViewHolderForAdapterPosition(position) != null }
        return rows(fragment).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun waitFor(what: String, done: () -> Boolean) =
        assertTrue(what, Harness.await(20000) { Harness.idle(20); done() })

    private fun search(activity: MainActivity, query: String): Fragment {
        // The ?. tolerates a layout without this button.
        activity.findViewById<View>(R.id.btn_start_search)?.performClick()
        Harness.idle(500)
        val search = activity.supportFragmentManager.fragments.first { it is SearchFragment }
        val edit = search.requireView().findViewById<EditText>(R.id.edt_search)
        edit.setText(query)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The results list is the search fragment's first child fragment; it fills asynchronously,
        // so callers reach its rows through row.
        return search.childFragmentManager.fragments[0]
    }

    /** The song's file: tagged with title, artist, album and artwork, and the success notification. */
    private fun assertDownloaded(id: Int, title: String, artist: String, file: File) {
        waitFor("success notification $id") { notificationText(id) == app.getString(R.string.msg_download_success) }
        // Artwork is awaited separately after the notification instead of assuming the tag is
        // complete when the notification appears.
        waitFor("artwork of $title") { AudioFileIO.read(file).tag.firstArtwork != null }
        val tag = AudioFileIO.read(file).tag
        // The album is written as the title and artist joined by " - ".
        assertEquals(listOf(title, artist, "$title - $artist"), listOf(FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM).map { tag.getFirst(it) })
    }

    @Test
    fun downloadFromSearchRowAndPlayerThenListAndDelete() {
        // Listens on 8089 and serves the songs listed in the catalogue file it reads.
        Harness.startServer()
        Harness.bindMusicService()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Starts the success counter at 0 with rating suggestions on; the assertions below expect
        // 1 after the first download.
        AppPrefs.instance.put("PREF_SUGGEST_RATING", true)
        AppPrefs.instance.put("PREF_DOWNLOAD_SUCCESS_COUNT", 0)
        val activity = Harness.launch().get()
        // 5.1 s of simulated time lets start-up's delayed main-looper work run before the first
        // click.
        Harness.idle(5100)

        // From a search row; the title's quote is dropped from the file name.
        row(search(activity, "Lover's Lane"), 0).findViewById<View>(R.id.btn_download).performClick()
        // The expected file name is the title and the artist joined by " - ".
        val first = File(folder, "Lovers Lane - Tomas Reed.mp3")
        assertDownloaded(122, "Lover's Lane", "Tomas Reed", first)
        assertEquals(1, AppPrefs.instance["PREF_DOWNLOAD_SUCCESS_COUNT", Int::class.java])

        // From the player (the queue holds the first download too), while one download has succeeded: the rating prompt shows.
        row(search(activity, "Lane"), 0).findViewById<View>(R.id.item_container).performClick()
        // Tapping the row plays it; waiting for songId 107 makes sure the player shows this song
        // before its download button is used.
        waitFor("Falling playing") { activity.nowPlayingViewModel.currentSong.value?.songId == 107 }
        val player = activity.supportFragmentManager.findFragmentByTag("PlayerFragment")!!
        player.requireView().findViewById<View>(R.id.btn_download).performClick()
        val second = File(folder, "Falling - Juniper Lane.mp3")
        assertDownloaded(107, "Falling", "Juniper Lane", second)
        val rating = activity.supportFragmentManager.findFragmentByTag("RatingFragment") as RatingFragment
        rating.requireView().findViewById<View>(R.id.btn_ok).performClick()
        Harness.idle()
        // OK starts the store app's listing for this package.
        assertEquals(Uri.parse("market://details?id=com.torlavan.app.musicdownloader"), shadowOf(app).nextStartedActivity.data)
        assertNull(activity.supportFragmentManager.findFragmentByTag("RatingFragment"))

        // Back (player, then search screen) to the Downloaded tab: newest first, both with their files, the count in the tab label.
        activity.onBackPressed()
        // The sliding panel's collapse only finishes when its animation is stepped.
        Harness.settlePanel(activity.findViewById(R.id.sliding_layout))
        activity.onBackPressed()
        Harness.idle(500)
        activity.findViewById<View>(R.id.btn_tab_downloaded).performClick()
        val downloaded = activity.supportFragmentManager.findFragmentByTag("DownloadedFragment")!!
        val adapter = rows(downloaded).adapter as OfflineSongAdapter
        // At least two rather than exactly two; count is then read from the adapter for the label
        // checks.
        waitFor("both downloaded") { adapter.items.size >= 2 }
        assertEquals(listOf(second.path, first.path), adapter.items.take(2).map { it.songOfflineUrl })
        val count = adapter.items.size
        assertEquals(app.getString(R.string.lbl_tab_downloaded, count), activity.findViewById<TextView>(R.id.btn_tab_downloaded).text)
        // Both downloaded files were handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(first.path, second.path)))
        // Makes sure row 1 is bound before the screenshot is drawn.
        row(downloaded, 1)
        Harness.screenshot(activity.window.decorView, "downloaded.png")

        // Delete asks with the title, then removes the file and the row.
        row(downloaded, 1).findViewById<View>(R.id.btn_delete).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.findViewById<TextView>(android.R.id.message)!!.text.contains("Lover's Lane"))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removal is asynchronous, so the new size is awaited rather than checked at once.
        waitFor("row removed") { adapter.items.size == count - 1 }
        assertFalse(first.exists() || adapter.items.any { it.songId == 122 })
        assertEquals(app.getString(R.string.lbl_tab_downloaded, count - 1), activity.findViewById<TextView>(R.id.btn_tab_downloaded).text)

        // A missing file fails with the error notification; past the first success an interstitial is posted instead of the prompt.
        AppPrefs.instance.put("PREF_INTERSTITIAL_IN_APP_ENABLE", true)
        (player as NowPlayingFragment).mainActivityViewModel.download(Song(999, "Gone", "Nobody", onlinePath = "http://localhost:8089/mp3/999.mp3"), null)
        Harness.idle()
        // ShowSecondAdTask queued on AdManager's handler shows the interstitial was scheduled
        // without having run yet.
        assertTrue(AdManager.handler.hasCallbacks(ShowSecondAdTask))
        assertNull(activity.supportFragmentManager.findFragmentByTag("RatingFragment"))
        // The error notification is posted under the failed song's id.
        waitFor("error notification") { notificationText(999) == app.getString(R.string.msg_download_failed) }
    }

    /** The storage permission is asked (after the rationale where Android wants one); a grant starts the download. */
    class Asker : BaseFragment() {
        /**
         * Counts downloadCurrentSong calls, which BaseFragment makes once storage permission is
         * held.
         */
        var downloads = 0
        override fun downloadCurrentSong() { downloads++ }
    }

    /** A device whose store app may be missing: then nothing takes the market link. */
    class Host : AppCompatActivity() {
        /**
         * With noStore set, market links throw ActivityNotFoundException, as when no app handles
         * them; every other intent starts normally.
         */
        override fun startActivity(intent: Intent) =
            if (noStore && intent.data?.scheme == "market") throw ActivityNotFoundException() else super.startActivity(intent)
    }

    @Test
    fun permissionAskAndRatingButtons() {
        // The app theme is set before setup so the AppCompat views and dialogs can inflate.
        val activity = Robolectric.buildActivity(Host::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val asker = Asker()
        activity.supportFragmentManager.beginTransaction().add(asker, "asker").commitNow()
        val write = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Forces the rationale path, so the first check shows the dialog instead of requesting the
        // permission directly.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(write, true)
        asker.checkStoragePermission(activity)
        Harness.idle()
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.msg_write_external_storage_permission_rationale), rationale.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the rationale issues the permission request.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(write), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(write)
        // 0 is PERMISSION_GRANTED. The result triggers the first download, and the second
        // checkStoragePermission finds the permission held and downloads directly, giving 2.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        asker.checkStoragePermission(activity)
        assertEquals(2, asker.downloads)

        // Cancel closes; OK opens the store app, or the web listing when no app takes the market link, and closes.
        val fragments = activity.supportFragmentManager
        // Drops starts left over from earlier steps, so the null check below sees only what the
        // dialog started.
        shadowOf(app).clearNextStartedActivities()
        RatingFragment().showNow(fragments, "RatingFragment")
        // A short idle so the dialog fragment's view exists before its button is found.
        Harness.idle(50)
        (fragments.findFragmentByTag("RatingFragment") as RatingFragment).requireView().findViewById<View>(R.id.btn_cancel).performClick()
        Harness.idle()
        assertNull(fragments.findFragmentByTag("RatingFragment"))
        assertNull(shadowOf(app).nextStartedActivity)
        noStore = true
        RatingFragment().showNow(fragments, "RatingFragment")
        Harness.idle(50)
        (fragments.findFragmentByTag("RatingFragment") as RatingFragment).requireView().findViewById<View>(R.id.btn_ok).performClick()
        Harness.idle()
        assertNull(fragments.findFragmentByTag("RatingFragment"))
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.torlavan.app.musicdownloader"), shadowOf(app).nextStartedActivity.data)
    }

    /** Tags: an ID3v2 (or a new) tag gets title, artist and album; an ID3v1-only file keeps its tag unless the artist is blank. */
    @Test
    fun tagsWithAndWithoutId3v2() {
        // Writes 40 blocks of 104 bytes, each starting with the same four bytes, which AudioFileIO
        // reads as an MP3File. A non-null v1Artist adds an ID3v1 tag with title Old and that
        // artist.
        fun mp3(name: String, v1Artist: String?) = File(app.cacheDir, name).apply {
            writeBytes(ByteArray(104 * 40).also { b -> for (i in b.indices step 104) { b[i] = -1; b[i + 1] = -5; b[i + 2] = 0x10; b[i + 3] = -60 } })
            if (v1Artist != null) (AudioFileIO.read(this) as MP3File).apply { iD3v1Tag = ID3v1Tag().apply { setField(FieldKey.TITLE, "Old"); setField(FieldKey.ARTIST, v1Artist) } }.save()
        }
        val song = Song(1, "Paper Love", "Nina Solis")
        val fields = listOf(FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM)
        val untagged = mp3("untagged.mp3", null)
        // The constructor alone does the tagging; no method is called on the editor.
        SongTagEditor(song.copy(offlinePath = untagged.path))
        val v2 = (AudioFileIO.read(untagged) as MP3File).iD3v2Tag
        assertEquals(listOf("Paper Love", "Nina Solis", "Paper Love - Nina Solis"), fields.map { v2.getFirst(it) })

        val kept = mp3("kept.mp3", "Someone")
        SongTagEditor(song.copy(offlinePath = kept.path))
        val keptFile = AudioFileIO.read(kept) as MP3File
        assertFalse(keptFile.hasID3v2Tag())
        // The v1 title is still Old, so the file was not rewritten.
        assertEquals(listOf("Old", "Someone"), fields.take(2).map { keptFile.iD3v1Tag.getFirst(it) })

        val blank = mp3("blank.mp3", "")
        SongTagEditor(song.copy(offlinePath = blank.path))
        // With a blank v1 artist, the v1 tag is rewritten with the song's title and artist.
        assertEquals(listOf("Paper Love", "Nina Solis"), fields.take(2).map { (AudioFileIO.read(blank) as MP3File).iD3v1Tag.getFirst(it) })
        // Only the rewritten files are checked in the media scanner's paths.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(untagged.path, blank.path)))
    }
}
