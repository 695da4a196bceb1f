/*
 * Covers three paths under Robolectric. First, a push message that MyFirebaseMessagingService
 * turns into saved preferences and a notification, whose intent makes MainActivity save the same
 * values. Second, the content provider answering a songs query from AppDatabase. Third, the
 * interstitial and banner ads with AdTimerController's cooldown. The ad checks depend on order:
 * each display turns isInAppEnabled off until the cooldown has run, so the expected count rises
 * only where a display is allowed.
 */
package com.torlavan.app.musicdownloader

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import app.ads.AdManager
import app.ads.AdTimerController
import app.ads.AppPrefs
import com.facebook.ads.InterstitialAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.torlavan.app.musicdownloader.database.AppContentProvider
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.model.Song
import com.torlavan.app.musicdownloader.service.MyFirebaseMessagingService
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.concurrent.thread

/** Push messages, the content provider and the ads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PushProviderAdsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = AppPrefs.instance

    @Before
    fun fresh() = freshAppState()

    @Test
    fun pushStoresPackagePostsUpdateNotificationAndMainActivityStoresItsExtras() {
        // The extras become the message: "from" is the sender, and the other extras arrive as data
        // strings. That is why app_removed is sent as the text "true" yet is read back as a
        // Boolean.
        val message = Intent(app, MyFirebaseMessagingService::class.java)
            .putExtra("from", "sender").putExtra("app_package", "com.example.moved").putExtra("app_removed", "true")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        assertEquals("com.example.moved", prefs["app_package", String::class.java])
        assertTrue(prefs["app_removed", Boolean::class.java])
        assertEquals("com.example.moved", prefs["PREF_REMOTE_PACKAGE_RELEASE", String::class.java])

        // Reads the notification posted with id 0 and the intent inside its PendingIntent, which
        // is what tapping it would start.
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(0)
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Empties the app_pref preferences before the launch, so the checks that follow look for
        // values written from the opened intent. On this path the package key is
        // PREF_REMOTE_PACKAGE_DEV rather than RELEASE.
        app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().clear().commit()
        Harness.bindMusicService()
        Robolectric.buildActivity(MainActivity::class.java, opened).setup()
        assertEquals("com.example.moved", prefs["app_package", String::class.java])
        assertTrue(prefs["app_removed", Boolean::class.java])
        assertEquals("com.example.moved", prefs["PREF_REMOTE_PACKAGE_DEV", String::class.java])
    }

    @Test
    fun providerAnswersWithTheDownloadedSongs() {
        val authority = app.getString(R.string.provider_authority)
        // As on Android, the provider is made before the app's onCreate.
        val current = App.instance
        // App.instance is null while the provider is created, so its onCreate has to work without
        // the application object; the saved instance is restored at once.
        App.instance = null
        Robolectric.buildContentProvider(AppContentProvider::class.java).create(authority)
        App.instance = current
        thread { AppDatabase.getInstance(app).openHelper.writableDatabase }.join()
        // Waits for PREF_DOWNLOADED_ID to read 2 before the rows are written. await returns a
        // Boolean, so a value that never arrives fails here rather than at the query.
        assertTrue(Harness.await { prefs["PREF_DOWNLOADED_ID", Long::class.java] == 2L })
        thread {
            val dao = AppDatabase.getInstance(app).getPlaylistDetailDao()
            // Song 31 gets a URL, a file path and a duration, while song 32 gets only a title and
            // artist; the expected answer below holds 31 alone.
            dao.updateSong(2, Song(31, "Saved One", "A", "t", "http://x/31", "/d/31.mp3", 100))
            dao.updateSong(1, Song(32, "Queued Only", "B"))
        }.join()
        var found = emptyList<Song>()
        // Android calls a provider's query on a binder thread, not the main one.
        thread {
            app.contentResolver.query(Uri.parse("content://$authority/songs"), null, null, null, null)!!.use { c ->
                found = List(c.count) { c.moveToNext(); Song(c, Song.TYPE_DATABASE) }
            }
        }.join()
        assertEquals(listOf(Song(31, "Saved One", "A", "t", "http://x/31", "/d/31.mp3", 100)), found)
        assertEquals("vnd.android.cursor.dir/vnd.$authority.songs", app.contentResolver.getType(Uri.parse("content://$authority/songs")))
    }

    @Test
    fun interstitialShowsWhenEnabledThenCooldownThenAgainAndBannersFollowThePanel() {
        // Interstitials start enabled with no saved time left, and the cooldown is 20 s both in
        // remote config and in the saved seconds.
        prefs.put("PREF_INTERSTITIAL_IN_APP_ENABLE", true)
        prefs.put("PREF_INTERSTITIAL_IN_APP_LAST_TIMER", 0L)
        FirebaseRemoteConfig.setValue("ads_in_app_timer_secs", 20)
        prefs.put("PREF_INTERSTITIAL_IN_APP_TIME_SECS", 20L)
        Harness.bindMusicService()
        val shown = InterstitialAd.shownCount
        val activity = Harness.launch().get()
        Harness.idle(5500)
        val home = activity.supportFragmentManager.findFragmentByTag("HomeFragment")!!.requireView()
        assertEquals(1, home.findViewById<FrameLayout>(R.id.ad_container).childCount)
        // Home scheduled one: shown, so interstitials are off and the cooldown runs.
        assertEquals(shown + 1, InterstitialAd.shownCount)
        assertFalse(AdTimerController.isInAppEnabled)

        val panel = activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        val player = activity.supportFragmentManager.findFragmentByTag("PlayerFragment")!!.requireView()
            .findViewById<FrameLayout>(R.id.ad_container)
        panel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        Harness.settlePanel(panel)
        // Expanding during the cooldown shows no interstitial, yet the player's banner container
        // turns visible with one ad.
        assertEquals(shown + 1, InterstitialAd.shownCount)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals(1, player.childCount)
        panel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        Harness.settlePanel(panel)
        assertEquals(View.GONE, player.visibility)

        // 20 s is the configured cooldown, so interstitials are on again and the next expansion
        // gives the second display.
        Harness.idle(20000)
        assertTrue(AdTimerController.isInAppEnabled)
        panel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        Harness.settlePanel(panel)
        assertEquals(shown + 2, InterstitialAd.shownCount)
        // This debug build asks for test ads; a loaded ad gone stale is loaded again, and the next run shows it
        assertEquals(listOf("IMG_16_9_APP_INSTALL"), ShadowLog.getLogsForTag("InterstitialAd").map { it.msg.substringAfter(": ").substringBefore("#") }.distinct())
        // Two hours is past InterstitialAd's one-hour life for a loaded ad, so show() returns
        // false until a reload; the task therefore runs twice for one more display.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        repeat(2) { AdManager.ShowSecondAdTask.run() }
        assertEquals(shown + 3, InterstitialAd.shownCount)
    }

    @Test
    fun cooldownResumesTheSavedTimeElseTheRemoteSecondsElse150s() {
        // Starts a cooldown from the given saved time and configured seconds, then checks it is
        // still running 1.5 s before ms and has ended 0.5 s after it. For ms = 5000, it idles 3.5
        // s, then 2 s more to reach 5.5 s.
        fun cooldownEndsWithin(lastTimer: Long, configSecs: Long, ms: Long): Boolean {
            prefs.put("PREF_INTERSTITIAL_IN_APP_LAST_TIMER", lastTimer)
            prefs.put("PREF_INTERSTITIAL_IN_APP_TIME_SECS", configSecs)
            AdTimerController.disableInterstitials()
            Harness.idle(ms - 1500)
            val early = AdTimerController.isInAppEnabled
            Harness.idle(2000)
            AdTimerController.timer?.cancel()
            return !early && AdTimerController.isInAppEnabled
        }
        // The three cases: 5000 ms saved with 60 s configured ends at 5 s; 0 saved with 60 s ends
        // at 60 s; and 1000 ms saved with 0 s configured ends at 150 s. So a zero configuration
        // gives 150 s even when a time is saved.
        assertTrue(cooldownEndsWithin(5000, 60, 5000))
        assertTrue(cooldownEndsWithin(0, 60, 60000))
        assertTrue(cooldownEndsWithin(1000, 0, 150000))
    }
}
