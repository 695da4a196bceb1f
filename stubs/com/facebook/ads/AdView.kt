// Stand-in for the Audience Network ad SDK's com.facebook.ads.AdView: a banner view that loads at
// once and shows a plain placeholder; a click reports onAdClicked.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, private val placementId: String, adSize: AdSize) : TextView(context), Ad {
    private var listener: AdListener? = null

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
        minHeight = (adSize.height * resources.displayMetrics.density).toInt()
        setOnClickListener { listener?.onAdClicked(this) }
    }

    fun buildLoadAdConfig() = AdLoadConfig<AdListener>()

    fun loadAd(config: AdLoadConfig<AdListener>) {
        listener = config.listener
        text = "Ad · $placementId"
        // Calls back at once within loadAd, unlike the library, which loads over the network
        // first.
        listener?.onAdLoaded(this)
        listener?.onLoggingImpression(this)
    }

    override fun destroy() {
        listener = null
        text = ""
    }
}
