// Stand-in for the Audience Network ad SDK's com.facebook.ads.AdSize: banner heights in dp.
package com.facebook.ads

class AdSize private constructor(val height: Int) {
    companion object {
        @JvmField
        val BANNER_HEIGHT_50 = AdSize(50)

        @JvmField
        val BANNER_HEIGHT_90 = AdSize(90)
    }
}
