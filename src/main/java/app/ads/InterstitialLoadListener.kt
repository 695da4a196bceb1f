/*
 * Listens to the first interstitial. A display turns in-app interstitials off and starts the
 * cooldown timer, a dismissal requests the next first-slot ad, and load errors are logged.
 */
package app.ads

import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

class InterstitialLoadListener : InterstitialAdListener {

    override fun onInterstitialDisplayed(ad: Ad?) {
        AdTimerController.disableInterstitials()
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        AdManager.loadFirstInterstitial()
    }

    override fun onAdClicked(ad: Ad?) {
    }

    override fun onError(ad: Ad?, adError: AdError) {
        Log.e("AdFanUtils", "Load ad error - code: ${adError.errorCode} - message: ${adError.errorMessage}")
    }

    override fun onLoggingImpression(ad: Ad?) {
    }
}
