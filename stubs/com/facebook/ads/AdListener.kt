// Stand-in for the Audience Network ad SDK's com.facebook.ads.AdListener.
package com.facebook.ads

interface AdListener {
    fun onError(ad: Ad?, adError: AdError)

    fun onAdLoaded(ad: Ad?)

    fun onAdClicked(ad: Ad?)

    fun onLoggingImpression(ad: Ad?)
}
