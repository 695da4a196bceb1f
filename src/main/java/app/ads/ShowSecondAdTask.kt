package app.ads

/**
 * Shows the first interstitial when it is loaded and not invalidated. Otherwise it starts
 * loading that ad so a later run can show it.
 */
object ShowSecondAdTask : Runnable {
    val instance get() = this

    override fun run() {
        if (AdManager.firstInterstitial.isAdLoaded && !AdManager.firstInterstitial.isAdInvalidated) {
            AdManager.firstInterstitial.show()
        } else {
            AdManager.loadFirstInterstitial()
        }
    }
}
