/*
 * Receives the media scanner's completion callbacks for edited songs and ignores them.
 */
package app.ads

import android.media.MediaScannerConnection
import android.net.Uri

object MediaScanCompleteListener : MediaScannerConnection.OnScanCompletedListener {
    fun getInstance() = this

    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}
