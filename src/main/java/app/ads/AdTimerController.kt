package app.ads

import android.os.CountDownTimer

object AdTimerController {
    val instance get() = this

    val isInAppEnabled: Boolean
        get() {
            return AppPrefs.instance().get("PREF_INTERSTITIAL_IN_APP_ENABLE", Boolean::class.java)
        }

    fun disableInterstitials() {
        // turn off ads
        AppPrefs.instance().put("PREF_INTERSTITIAL_IN_APP_ENABLE", false)
        startTimer()
    }

    var timer: CountDownTimer? = null

    /**
     * Only starts while interstitials are disabled, and ticks every 1000 ms.
     */
    fun startTimer() {
        // just start timer if it was disabled
        if (!isInAppEnabled) {
            // get time
            var millisInFuture: Long = AppPrefs.instance().get("PREF_INTERSTITIAL_IN_APP_LAST_TIMER", Long::class.java)
            // A saved time at or below one second counts as spent. A fresh period is used instead:
            // the configured seconds, or 150000 ms (150 s) when none is set.
            if (millisInFuture <= 1000L) {
                val configTime = AppPrefs.instance().get("PREF_INTERSTITIAL_IN_APP_TIME_SECS", Long::class.java)
                millisInFuture = if (configTime > 0) configTime * 1000L else 150000L
            }

            // The running timer is cancelled before it is replaced, so only one cooldown counts.
            timer?.cancel()
            timer = AdCountDownTimer(this, millisInFuture, 1000L)
            timer?.start()
        }
    }
}
