/*
 * Counts down the interstitial cooldown. It saves the remaining milliseconds on each tick and
 * turns in-app interstitials back on in shared preferences when it finishes.
 */
package app.ads

import android.os.CountDownTimer

class AdCountDownTimer(controller: AdTimerController, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        // enable ads
        AppPrefs.instance().put("PREF_INTERSTITIAL_IN_APP_ENABLE", true)
    }

    override fun onTick(millisUntilFinished: Long) {
        // save current timer
        AppPrefs.instance().put("PREF_INTERSTITIAL_IN_APP_LAST_TIMER", millisUntilFinished)
    }
}
