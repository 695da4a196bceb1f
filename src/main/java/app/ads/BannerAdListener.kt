/*
 * Shows the banner's container when its ad loads and hides it when loading fails, logging the
 * error code and message. Clicks and impressions are ignored.
 */
package app.ads

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener

class BannerAdListener constructor(private val layout: FrameLayout) : AdListener {

    override fun onAdLoaded(ad: Ad?) {
        layout.visibility = View.VISIBLE
    }

    override fun onAdClicked(ad: Ad?) {
    }

    override fun onError(ad: Ad?, adError: AdError) {
        layout.visibility = View.GONE
        Log.e("AdFanUtils", "Load banner ad error - code: ${adError.errorCode} - message: ${adError.errorMessage}")
    }

    override fun onLoggingImpression(ad: Ad?) {
    }
}
