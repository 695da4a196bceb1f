/*
 * Shared setup for the Robolectric tests: it starts the local music server and creates
 * MusicService. It registers the service's binder so the app's media browser connects to it, and
 * launches MainActivity with the download provider in place. The idle, await and settlePanel
 * helpers advance the main looper's simulated clock and wait in real time for background threads,
 * since downloads and queries finish off the main thread.
 */
package com.torlavan.app.musicdownloader

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.media.MediaBrowserServiceCompat
import com.liulishuo.okdownload.OkDownloadProvider
import com.torlavan.app.musicdownloader.media.MusicService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.MusicServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Runs the app as Android would here: the server stand-in, the bound MusicService, MainActivity. */
object Harness {
    fun startServer(): Int = MusicServer.start(8089, File("stubs/standin/catalogue.tsv"))

    /** Robolectric binds services with a null binder unless told which service answers. */
    fun bindMusicService(): MusicService {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, MusicService::class.java)
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        // create() runs onCreate, so the session and player exist before any client binds.
        val service = Robolectric.buildService(MusicService::class.java, intent).create().get()
        // Any bindService with an equal intent now receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        return service
    }

    fun launch(): ActivityController<MainActivity> {
        // Android creates the manifest's providers at start, Robolectric does not: OkDownload takes its context there.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.torlavan.app.musicdownloader.com.liulishuo.okdownload")
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Lets the main looper run for [ms] of simulated time, and real time pass for background work. */
    fun idle(ms: Long = 0, realMs: Long = 0) {
        val end = System.currentTimeMillis() + realMs
        // Runs at least once; with realMs, each pass advances the simulated clock by ms again and
        // sleeps 20 ms, so idle(16, 100) passes about five times.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            if (realMs > 0) Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits (in real time, idling the main looper) until [done] holds. */
    fun await(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Runs tasks that are already due without moving the simulated clock.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checked once more so a condition met right at the deadline still counts.
        return done()
    }

    /** Robolectric draws no frames, so the sliding panel's animation (run from computeScroll each frame) is stepped here. */
    fun settlePanel(panel: com.sothree.slidinguppanel.SlidingUpPanelLayout) = repeat(100) { idle(16); panel.computeScroll() }

    fun screenshot(view: View, name: String): File {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Output goes to the folder in the screenshot.dir property, or to a default folder.
        val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        return File(dir, name).also { file -> FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
