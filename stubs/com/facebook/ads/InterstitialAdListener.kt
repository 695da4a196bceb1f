// Stand-in for the Audience Network ad SDK's com.facebook.ads.InterstitialAdListener.
package com.facebook.ads

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)

    fun onInterstitialDismissed(ad: Ad?)
}
