/*
 * Declares callbacks for an ad being displayed and for it being dismissed.
 */
package app.ads

interface AdEventCallback {
    fun onAdDisplayed()

    fun onAdDismissed()
}
