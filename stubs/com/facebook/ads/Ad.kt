// Stand-in for the Audience Network ad SDK's com.facebook.ads.Ad (no ad service can be reached here).
package com.facebook.ads

/** An ad unit of the stand-in ad service. */
interface Ad {
    /** Frees the ad; a destroyed ad shows nothing more. */
    fun destroy()
}
