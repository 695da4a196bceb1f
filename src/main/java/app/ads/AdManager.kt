/*
 * Holds two interstitials and a banner helper, and ties interstitial display to the enable flag
 * kept in AppPrefs. scheduleInterstitial posts ShowFirstAdTask on the shared handler, but only
 * while that flag is true; the task shows the second interstitial or requests it. The listeners
 * attached by the two load methods switch interstitials off when an ad displays. They reload the
 * same slot when the ad is dismissed. destroy drops every task still waiting on the handler.
 */
package app.ads

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.BuildConfig
import com.torlavan.app.musicdownloader.R

object AdManager {
    val instance get() = this

    private val firstInterstitial = InterstitialAd(App.application().applicationContext,
            if (BuildConfig.DEBUG) "IMG_16_9_APP_INSTALL#YOUR_APP_ID_YOUR_FIRST_PLACEMENT_ID" else "YOUR_APP_ID_YOUR_FIRST_PLACEMENT_ID")
    private val secondInterstitial = InterstitialAd(App.application().applicationContext,
            if (BuildConfig.DEBUG) "IMG_16_9_APP_INSTALL#YOUR_APP_ID_YOUR_SECOND_PLACEMENT_ID" else "YOUR_APP_ID_YOUR_SECOND_PLACEMENT_ID")

    /**
     * Handler() binds to the looper of the thread that first touches AdManager;
     * scheduleInterstitial and destroy share this one instance.
     */
    val handler = Handler()

    object ShowSecondAdTask : Runnable {
        val instance get() = this

        // Shows the first interstitial only if it is loaded and not invalidated; otherwise it only
        // starts a new request, so this run shows nothing.
        override fun run() {
            if (firstInterstitial.isAdLoaded && !firstInterstitial.isAdInvalidated) {
                firstInterstitial.show()
            } else {
                loadFirstInterstitial()
            }
        }
    }

    /**
     * The Runnable that scheduleInterstitial posts; it works on the second interstitial, and a
     * stale or missing ad just triggers a load.
     */
    private object ShowFirstAdTask : Runnable {
        override fun run() {
            if (secondInterstitial.isAdLoaded && !secondInterstitial.isAdInvalidated) {
                secondInterstitial.show()
            } else {
                loadSecondInterstitial()
            }
        }
    }

    fun loadFirstInterstitial() {
        // Skips the request while a valid ad is loaded, so repeated calls do not reload it; a stale
        // one is loaded again.
        if (!firstInterstitial.isAdLoaded || firstInterstitial.isAdInvalidated) {
            // An IllegalStateException from loadAd is swallowed, so that request is dropped until
            // the next call.
            try {
                firstInterstitial.loadAd(firstInterstitial.buildLoadAdConfig().withAdListener(InterstitialLoadListener()).build())
            } catch (ignore: IllegalStateException) {
            }
        }
    }

    fun loadSecondInterstitial() {
        if (!secondInterstitial.isAdLoaded || secondInterstitial.isAdInvalidated) {
            try {
                // OpenAdLoadListener makes a dismissal of this ad reload the second slot rather
                // than the first.
                secondInterstitial.loadAd(secondInterstitial.buildLoadAdConfig().withAdListener(OpenAdLoadListener()).build())
            } catch (ignore: IllegalStateException) {
            }
        }
    }

    fun loadBanner(layout: FrameLayout, placementId: String) {
        // A layout that already has a child keeps its banner; destroyBanner must empty it before a
        // new banner can be built.
        if (layout.childCount > 0) {
            return
        }
        layout.visibility = View.VISIBLE
        val context = layout.context
        // Screens flagged by the is_screen_large resource get the 90-high banner; all others get
        // the 50-high one.
        val adSize = if (context.resources.getBoolean(R.bool.is_screen_large)) AdSize.BANNER_HEIGHT_90 else AdSize.BANNER_HEIGHT_50
        val adView = AdView(context, placementId, adSize)
        adView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(adView)
        // The listener hides the layout again if this load fails.
        val listener = BannerAdListener(layout)
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build())
    }

    /**
     * Destroys the banner the layout holds and hides the layout, so the next loadBanner builds a
     * new one.
     */
    fun destroyBanner(layout: FrameLayout) {
        (layout.getChildAt(0) as? AdView)?.destroy()
        layout.removeAllViews()
        layout.visibility = View.GONE
    }

    /**
     * Drops the interstitial tasks still waiting, so none shows after the activity is gone.
     */
    fun destroy() {
        handler.removeCallbacksAndMessages(null)
    }

    fun scheduleInterstitial() {
        // The flag reads false when it was never stored, so nothing is posted until something
        // writes true.
        if (AppPrefs.instance().get("PREF_INTERSTITIAL_IN_APP_ENABLE", Boolean::class.java)) {
            handler.postDelayed(ShowFirstAdTask, 300)
        }
    }
}
