// Stand-in control of the ad service stand-in (com.facebook.ads): not part of the app's calls; a run or
// test sets it to drive the error path.
package com.facebook.ads

object AdSettings {
    /** While true, every load answers onError(AdError.NO_FILL) instead of onAdLoaded. */
    @JvmStatic
    var noFill = false
}
