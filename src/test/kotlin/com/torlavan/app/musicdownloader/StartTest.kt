/*
 * Checks the cold start of MainActivity. SplashFragment comes first; after 5.1 s of idling, Home
 * is visible with DownloadedFragment and SongsFragment attached but hidden, PlayerFragment present
 * and the sliding panel collapsed. Screenshots of both screens are saved, and the server is
 * started and the music service bound before the launch.
 */
package com.torlavan.app.musicdownloader

import android.view.View
import android.widget.TextView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start, as the README's start command runs it: splash, then Home with the tabs and the player panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @Test
    fun splashThenHomeWithTabsAndCollapsedPlayer() {
        Harness.startServer()
        Harness.bindMusicService()
        val activity = Harness.launch().get()
        val fragments = activity.supportFragmentManager
        assertNotNull(fragments.findFragmentByTag("SplashFragment"))
        Harness.screenshot(activity.window.decorView, "splash.png")

        Harness.idle(5100)
        assertNull(fragments.findFragmentByTag("SplashFragment"))
        assertTrue(fragments.findFragmentByTag("HomeFragment")!!.isVisible)
        assertTrue(fragments.findFragmentByTag("DownloadedFragment")!!.isHidden)
        assertTrue(fragments.findFragmentByTag("SongsFragment")!!.isHidden)
        assertNotNull(fragments.findFragmentByTag("PlayerFragment"))
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED,
            activity.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState)
        val downloaded = activity.findViewById<TextView>(R.id.btn_tab_downloaded)
        // The Downloaded label is a format string filled with the count, 0 on a fresh start.
        assertEquals(activity.getString(R.string.lbl_tab_downloaded, 0), downloaded.text.toString())
        // Same as asserting that the search tab is VISIBLE.
        assertFalse(activity.findViewById<View>(R.id.btn_tab_search).visibility != View.VISIBLE)
        Harness.screenshot(activity.window.decorView, "home.png")
    }
}
