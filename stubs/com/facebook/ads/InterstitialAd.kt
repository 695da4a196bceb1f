// Stand-in for the Audience Network ad SDK's com.facebook.ads.InterstitialAd: loads at once and, on
// show(), reports the ad displayed, then dismissed on the next main-loop turn (no full-screen ad).
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

class InterstitialAd(context: Context, private val placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    private var loadedAt = -1L
    private var destroyed = false

    val isAdLoaded: Boolean
        get() = loadedAt >= 0

    /** A loaded ad goes stale an hour after it loaded. */
    val isAdInvalidated: Boolean
        get() = destroyed || (isAdLoaded && SystemClock.elapsedRealtime() - loadedAt > 3600_000L)

    fun buildLoadAdConfig() = AdLoadConfig<InterstitialAdListener>()

    fun loadAd(config: AdLoadConfig<InterstitialAdListener>) {
        check(!destroyed) { "loadAd on a destroyed ad" }
        listener = config.listener
        loadedAt = SystemClock.elapsedRealtime()
        // Called within loadAd itself; the library loads over the network and calls onAdLoaded, or
        // onError, later.
        listener?.onAdLoaded(this)
    }

    /** Shows a loaded, valid ad once; returns false otherwise. */
    fun show(): Boolean {
        if (!isAdLoaded || isAdInvalidated) return false
        loadedAt = -1
        // shownCount exists only in this stub; the library has no such counter.
        shownCount++
        Log.i("InterstitialAd", "Interstitial shown: $placementId")
        val shown = listener
        shown?.onInterstitialDisplayed(this)
        shown?.onLoggingImpression(this)
        Handler(Looper.getMainLooper()).post { shown?.onInterstitialDismissed(this) }
        return true
    }

    override fun destroy() {
        destroyed = true
        loadedAt = -1
        listener = null
    }

    companion object {
        /** How many interstitials this process has shown (read by runs and tests). */
        @JvmStatic
        var shownCount = 0
    }
}
